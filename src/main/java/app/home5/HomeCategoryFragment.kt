/*
 * Keeps a vertical category list and a ViewPager2 of category pages in step, with the selected
 * category held in view models shared with the host activity. onViewCreated starts six flow
 * collectors. The category-list collector fills both adapters and, on the first load, hands a
 * starting category to the menu view model. The retry collector in observeCategoryMenu calls
 * loadCategory, which moves the list selection, records it in currentPosition and asks the
 * subclass to switch pages. hasData records whether any favorite game is still open and is pushed
 * to both adapters when it changes.
 */
package app.home5

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import androidx.viewpager2.widget.ViewPager2
import app.R
import hx.BaseBindingFragment
import delegate.ViewModelDelegate
import delegate.getValue
import ext.exceptionHandler as coroutineErrorHandler
import ext.collectWithLifecycle as easyCollect
import ext.setSize
import ext.setMargins
import app.games.list.CategoryPagerAdapter
import app.games.list.MoreMenu
import app.home4.CategoryAdapter
import app.status.firmSwitchStatus
import app.status.gameSwitchStatus
import display.screenDensity
import app.account.AppViewModelFactory
import app.account.FavoriteViewModel
import app.account.HomeMenuViewModelV2
import app.account.HomeViewModelV2
import app.common.LoadingHelper
import app.common.ToastUtils
import app.common.showHomePopups
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.sytavik.wbpalmstar.uex11818.base.data.enum_.SwitchStatus
import org.sytavik.wbpalmstar.uex11818.base.data.manager.FavoriteManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ThirdGameOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.BaseGame
import org.sytavik.wbpalmstar.uex11818.base.data.service.UserMessageService
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity.HomeFirstLevelMenuCategory
import org.sytavik.wbpalmstar.uex11818.common.view.custom.CenterScrollLinearLayoutManager
import kotlin.math.roundToInt

/**
 * 首页-分类
 */
abstract class HomeCategoryFragment<V : ViewBinding> : BaseBindingFragment<V>() {

    /**
     * Each view model comes from the activity's ViewModelProvider, so its state is shared with the
     * activity rather than tied to this fragment; the lambda calls requireActivity, so reading
     * these needs an attached activity.
     */
    private val homeViewModel: HomeViewModelV2 by AppViewModelFactory.getInstance().let { factory ->
        ViewModelDelegate { _: Fragment ->
            ViewModelProvider(requireActivity(), factory)[HomeViewModelV2::class.java]
        }
    }
    private val homeMenuViewModel: HomeMenuViewModelV2 by AppViewModelFactory.getInstance().let { factory ->
        ViewModelDelegate { _: Fragment ->
            ViewModelProvider(requireActivity(), factory)[HomeMenuViewModelV2::class.java]
        }
    }
    private val favoriteViewModel: FavoriteViewModel by AppViewModelFactory.getInstance().let { factory ->
        ViewModelDelegate { _: Fragment ->
            ViewModelProvider(requireActivity(), factory)[FavoriteViewModel::class.java]
        }
    }
    /**
     * Both adapters are created on first use and kept for the fragment's whole life, so they
     * survive view recreation; list clicks go through onCategoryClicked.
     */
    private val categoryAdapterLazy by lazy { CategoryAdapter { onCategoryClicked(it) } }
    /**
     * The JVM name keeps this property's getter from clashing with the private getPagerAdapter()
     * function, which would otherwise compile to the same signature.
     */
    @get:JvmName("pagerAdapterValue") private val pagerAdapter by lazy { CategoryPagerAdapter(this) }

    //有无数据
    private var hasData = false
    /**
     * Cleared after the first non-empty category list and never reset, so the automatic first
     * selection happens once per fragment instance, not once per view.
     */
    private var isFirstLoad = true

    /**
     * The list position last applied by loadCategory, a swipe or syncFavoriteState; -1 means
     * nothing has been applied yet.
     */
    private var currentPosition = -1

    /**
     * 分类点击事件
     * @param category 点击的分类
     */
    private fun onCategoryClicked(category: HomeFirstLevelMenuCategory) {
        // Favorites need a logged-in user; a logged-out tap only shows a toast and leaves the
        // selection unchanged.
        if (category == HomeFirstLevelMenuCategory.GameMenu.FAVORITE && !LoginManager.isUserLogin()) {
            ToastUtils.show(requireContext(), requireContext().getString(R.string.please_login))
        } else {
            homeMenuViewModel.selectHomeCategory(category)
        }
    }

    /**
     * 刷新首页分类
     * @param category 需要刷新的分类
     */
    fun refreshHomeCategory(category: HomeFirstLevelMenuCategory) {
        // Only home and hot trigger a refresh; any other category passes through with no effect.
        if (category is HomeFirstLevelMenuCategory.Main.HOME
            || category is HomeFirstLevelMenuCategory.GameMenu.HOT
        ) {
            homeMenuViewModel.emitRefresh()
        }
    }

    /**
     * 过滤收藏页面的数据，去掉已关闭的游戏
     */
    private suspend fun filterFavoriteGames(): List<BaseGame>? {
        // Null when the manager holds no list; callers fold null and empty together through
        // isNullOrEmpty.
        return FavoriteManager.allGameList?.filter { it.gameSwitchStatus() != SwitchStatus.CLOSE }
    }

    /**
     * 获取分类适配器
     */
    private fun getCategoryAdapter() = categoryAdapterLazy

    /**
     * 获取页面数量
     */
    abstract fun getPageCount(): Int

    /**
     * 获取首页对应的页面索引
     */
    abstract fun getHomeIndex(): Int

    /**
     * 获取页面适配器
     */
    private fun getPagerAdapter() = pagerAdapter

    /**
     * 配置首页分类RecyclerView
     */
    fun RecyclerView.setupRecyclerView() {
        val context = context
        layoutManager =
            CenterScrollLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false, 175f)
        adapter = getCategoryAdapter()
        // With no item animator, selection changes and notifyDataSetChanged redraw rows without
        // change animations.
        itemAnimator = null
        setPadding(0, 0, 0, dpToPx(4))
        // The guard stops a second setup call on the same list from stacking another decoration
        // and doubling the offsets.
        if (itemDecorationCount == 0) {
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    val position = parent.getChildAdapterPosition(view)
                    // Every row after the first is pulled up by 6dp to overlap the row above, and
                    // the last row gets 6dp below it; at density 2 that is a top of -12px and a
                    // bottom of 12px.
                    outRect.top = if (position != 0) -dpToPx(6) else 0
                    outRect.bottom =
                        if (position == getCategoryAdapter().itemCount - 1) dpToPx(6) else 0
                }
            })
        }
    }

    /**
     * 配置首页分类ViewPager
     */
    fun ViewPager2.setupViewPager() {
        setSize(dpToPx(292))
        setMargins(top = dpToPx(12))
        // 取消ViewPager2的过度滚动
        (getChildAt(0) as? RecyclerView)?.overScrollMode = View.OVER_SCROLL_NEVER
        isSaveEnabled = false // 关闭状态持久化
        adapter = getPagerAdapter()
        // 是否由页面选中触发的切换
        var fromPageSelected = false
        // The page transformer gets no scroll state, so these locals, captured by both callbacks,
        // carry it across.
        var scrollState = ViewPager2.SCROLL_STATE_IDLE
        // 当前居中的页面
        var centerPage: View? = null
        var selectedPage: Int? = null
        registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                scrollState = state
                if (state == ViewPager2.SCROLL_STATE_IDLE) {
                    // Pages can be left at alpha 0 by the transformer while dragging or settling;
                    // once scrolling stops the centred page is made visible again.
                    centerPage?.alpha = 1f
                }
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                selectedPage = position
                // Resets the container of every child fragment's view to full alpha so no page
                // stays hidden after a selection.
                childFragmentManager.fragments.forEach {
                    (it.view?.parent as? View)?.alpha = 1f
                }
                val selectedPosition = getCategoryAdapter().selectedPosition
                // Only swipes are pushed back into the list: skipped when the page already matches
                // the list, when nothing is selected, or when the list selection has moved without
                // currentPosition being updated yet. Example: list and currentPosition at 2, swipe
                // to 3, so the list selects 3, currentPosition becomes 3 and the subclass is told
                // fromPage true.
                if (position != selectedPosition && selectedPosition != -1 && selectedPosition == currentPosition) {
                    fromPageSelected = true
                    // 设置当前分类
                    getCategoryAdapter().selectPosition(position)
                    currentPosition = getCategoryAdapter().selectedPosition
                    // 通知页面选中
                    this@HomeCategoryFragment.onPageSelected(position, true)
                    // Off the main thread, the view model's homeCategory is set before emitRetry
                    // is called; if the selected row has no category only the retry is emitted.
                    lifecycleScope.launch(Dispatchers.Default + coroutineErrorHandler()) {
                        getCategoryAdapter().categoryAt(getCategoryAdapter().selectedPosition)
                            ?.toCategory()
                            ?.let { homeMenuViewModel.homeCategory = it }
                        homeMenuViewModel.emitRetry()
                    }
                }
            }
        })
        // 页面切换时的透明度处理
        setPageTransformer { page, position ->
            if (position == 0f) {
                // A page at offset 0 is the fully centred one; it becomes centerPage and ends the
                // swipe-driven mode started in onPageSelected.
                centerPage = page
                fromPageSelected = false
                page.alpha = 1f
            }
            // Idle has no branch, so alpha is left alone there. Dragging shows only the centred
            // page. Settling after a swipe shows the incoming pages and hides the old centre;
            // otherwise only the centre stays. Both settling cases hide everything while
            // selectedPage differs from currentPosition, so a jump from page 2 to 5 stays blank
            // until idle restores the centre.
            when (scrollState) {
                ViewPager2.SCROLL_STATE_DRAGGING -> page.alpha = if (page == centerPage) 1f else 0f
                ViewPager2.SCROLL_STATE_SETTLING -> page.alpha = if (fromPageSelected) {
                    if (page != centerPage && selectedPage == currentPosition) 1f else 0f
                } else {
                    if (page == centerPage && selectedPage == currentPosition) 1f else 0f
                }
            }
        }
    }

    /**
     * 加载分类数据
     * @param category 选中的分类
     */
    private fun loadCategory(
        category: HomeFirstLevelMenuCategory
    ) {
        // The retry at the end is emitted right after the coroutine is launched, before that
        // coroutine has changed the selection.
        refreshHomeCategory(category)
        // Polls every 50 ms until the list adapter has rows, since categories are submitted from
        // another coroutine; delay is cancellable, so the loop ends when lifecycleScope is
        // cancelled.
        lifecycleScope.launch(Dispatchers.Default + coroutineErrorHandler()) {
            // 等待adapter设置分类
            while (getCategoryAdapter().itemCount == 0) {
                delay(50)
            }
            // Home has no row of its own: it selects the hot row when the list has one, else the
            // first row.
            if (category is HomeFirstLevelMenuCategory.Main.HOME) {
                val hotCategory =
                    getCategoryAdapter().categories()
                        .firstOrNull { it.toCategory() == HomeFirstLevelMenuCategory.GameMenu.HOT }
                if (hotCategory != null) {
                    withContext(Dispatchers.Main) {
                        // 设置为热门分页
                        getCategoryAdapter().selectCategory(HomeFirstLevelMenuCategory.GameMenu.HOT)
                    }
                } else {
                    // 回到推荐分页
                    withContext(Dispatchers.Main) {
                        getCategoryAdapter().selectPosition(0)
                    }
                }
            } else {
                // Other categories are only reselected when they differ from the current row, so
                // loading the already-selected category changes nothing here.
                val current = getCategoryAdapter().categoryAt(getCategoryAdapter().selectedPosition)
                if (category != current?.toCategory()) {
                    withContext(Dispatchers.Main) {
                        // 设置当前分类
                        getCategoryAdapter().selectCategory(category)
                    }
                }
            }
            //切换到收藏，先刷新收藏数据
            if (category is HomeFirstLevelMenuCategory.GameMenu.FAVORITE) {
                // Favorites are refreshed off the main thread before the page switch below.
                favoriteViewModel.refreshFavorite()
            }
            withContext(Dispatchers.Main) {
                // Read on the main thread after the selection above has been applied.
                currentPosition = getCategoryAdapter().selectedPosition
                hideLoading()
                // No page switch when the row already equals the home index or no row is selected.
                // A reset home, such as HOME(true) from the fallback in observeCategoryMenu,
                // reports fromPage false; every other category reports true.
                if (getHomeIndex() != currentPosition && currentPosition != -1) {
                    switchPage(currentPosition)
                    val reset = category is HomeFirstLevelMenuCategory.Main.HOME && category.isReset
                    onPageSelected(currentPosition, !reset)
                }
            }
        }
        homeMenuViewModel.emitRetry()
    }

    /**
     * 观察收藏状态的变化
     */
    fun observeFavoriteState() {
        // Each favorite-state change recomputes hasData off the main thread; reset is false, so
        // favorites appearing here do not force a return home.
        favoriteViewModel.favoriteStateFlow().easyCollect(viewLifecycleOwner) {
            lifecycleScope.launch(Dispatchers.Default + coroutineErrorHandler()) {
                syncFavoriteState(!filterFavoriteGames().isNullOrEmpty(), false)
            }
        }
    }

    /**
     * 观察分类列表的变化
     */
    fun observeCategoryList() {
        homeMenuViewModel.allGameCatesFlow.easyCollect(viewLifecycleOwner) { categories ->
            if (categories.isNullOrEmpty()) return@easyCollect
            // A copy, so the appended more tab stays out of the view model's list. The more tab is
            // only added when MoreMenu has items, and the promotion tab takes its red dot from the
            // current reward flag.
            val tabs = categories.toMutableList()
            if (MoreMenu.items().isNotEmpty()) {
                // 添加更多按钮
                tabs += ThirdGameOutput.GameCategory(
                    title = getString(R.string.more),
                    firstLevelCategory = HomeFirstLevelMenuCategory.Other.MORE.name,
                )
            }
            //设置优惠类型 是否有未领取的红点
            tabs.find { it.toCategory() == HomeFirstLevelMenuCategory.Other.PROMOTION }
                ?.setRedDot(UserMessageService.showRewardRedPointFlow.value)
            lifecycleScope.launch(Dispatchers.Default + coroutineErrorHandler()) {
                hasData = !filterFavoriteGames().isNullOrEmpty()
                // Order matters: the list is filled first, page categories are then read back from
                // the list adapter with rows lacking a category dropped, and the page count is set
                // on the main thread before the pager's contents are replaced.
                getCategoryAdapter().submitCategories(tabs, hasData)
                val pages = getPagerAdapter()
                val menuCategories = getCategoryAdapter().categories().mapNotNull { it.toCategory() }
                withContext(Dispatchers.Main) {
                    setPageCount(menuCategories.size)
                }
                pages.replaceCategories(menuCategories, getCategoryAdapter().defaultPosition(), hasData)
                onDataLoaded()
                // The first row picks the starting category; hot is turned into HOME(true), and a
                // row with no category selects nothing.
                if (isFirstLoad) {
                    isFirstLoad = false
                    // 首次加载时选中第一个分类，热门对应首页
                    var first = getCategoryAdapter().categories()[0].toCategory()
                    if (first is HomeFirstLevelMenuCategory.GameMenu.HOT) {
                        first = HomeFirstLevelMenuCategory.Main.HOME(true)
                    }
                    if (first == null) return@launch
                    homeMenuViewModel.selectHomeCategory(first)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Only the list animation is stopped; both adapters stay alive with the fragment.
        getCategoryAdapter().cancelAnimation()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // Rebinds every row when the fragment is shown again, picking up changes made while it
            // was hidden.
            getCategoryAdapter().notifyDataSetChanged()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 观察选中的分类
        observeCategoryMenu()
        // 观察厂商状态变化
        observeFirmChanges()
        // 观察分类菜单数据源
        observeCategoryList()
        // 观察登录变化
        observeLoginChanges()
        // 观察收藏状态的变化
        observeFavoriteState()
        // 观察红点的变化
        observeRewardRedPoint()
    }

    /**
     * 观察登录变化
     */
    fun observeLoginChanges() {
        favoriteViewModel.loginChangeFlow().easyCollect(viewLifecycleOwner) {
            lifecycleScope.launch(Dispatchers.Default + coroutineErrorHandler()) {
                syncFavoriteState(!filterFavoriteGames().isNullOrEmpty(), true)
            }
        }
    }

    /**
     * 观察选中的分类
     */
    private fun observeCategoryMenu() {
        // Collected with the fragment itself rather than the view lifecycle, so it can outlive the
        // view; the isVisible check drops emissions while hidden.
        homeMenuViewModel.retryCategoryFlow.easyCollect(this) { category ->
            if (!isVisible) return@easyCollect
            // Uses the flow's current list; nothing happens until categories have loaded.
            val categories = homeMenuViewModel.allGameCatesFlow.value
            if (categories.isNullOrEmpty()) return@easyCollect
            // Home and more load directly; any other category must match a row in the list or the
            // screen falls back to HOME(true).
            if (category !is HomeFirstLevelMenuCategory.Main.HOME
                && category !is HomeFirstLevelMenuCategory.Other.MORE
            ) {
                // 分类不存在时回到首页
                val matched = categories.firstOrNull { it.toCategory() == category }
                if (matched == null) {
                    loadCategory(HomeFirstLevelMenuCategory.Main.HOME(true))
                } else {
                    loadCategory(category)
                }
            } else {
                loadCategory(category)
            }
            // Home popups are requested after each handled category whenever the notice state
            // holds a value.
            if (homeViewModel.noticeState().value != null) {
                requireActivity().showHomePopups()
            }
        }
    }

    /**
     * 观察红点的变化
     */
    fun observeRewardRedPoint() {
        UserMessageService.showRewardRedPointFlow.easyCollect(viewLifecycleOwner) { show ->
            lifecycleScope.launch(Dispatchers.Default + coroutineErrorHandler()) {
                // Searches the adapter's current rows; with no promotion row the coroutine stops
                // without redrawing.
                val promotion = getCategoryAdapter().categories()
                    .firstOrNull { it.toCategory() == HomeFirstLevelMenuCategory.Other.PROMOTION }
                    ?: return@launch
                promotion.setRedDot(show)
                withContext(Dispatchers.Main) {
                    getCategoryAdapter().notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * 观察厂商状态变化，关闭时移除页面，开启时添加页面
     */
    private fun observeFirmChanges() {
        homeMenuViewModel.loadFinishGameFirmFlow.easyCollect(viewLifecycleOwner) { firm ->
            val status = firm?.firmSwitchStatus() ?: SwitchStatus.CLOSE
            // A null firm counts as closed and both lookups run with null type and code.
            val categoryIndex = getCategoryAdapter().indexOfFirm(firm?.firmType, firm?.firmCode)
            val pageIndex = getPagerAdapter().findFirmIndex(firm?.firmType, firm?.firmCode)
            // Favorites are recomputed on every firm change, as closing a firm can remove favorite
            // games.
            hasData = !filterFavoriteGames().isNullOrEmpty()
            getCategoryAdapter().updateFavorite(hasData)
            // A closed firm whose page exists is removed by its list index, not its page index,
            // and the count drops by one; if that page was the home index, home is selected.
            if (status == SwitchStatus.CLOSE && pageIndex != -1) {
                getPagerAdapter().removeCategory(categoryIndex)
                setPageCount(getPageCount() - 1)
                if (pageIndex == getHomeIndex()) {
                    homeMenuViewModel.selectHomeCategory(HomeFirstLevelMenuCategory.Main.HOME())
                }
                return@easyCollect
            }
            // An open firm without a page gets one at its list index, taking the category from
            // that row; a closed firm without a page, or an open one that already has a page,
            // changes nothing.
            if (status == SwitchStatus.CLOSE || pageIndex != -1) return@easyCollect
            val category = getCategoryAdapter().categoryAt(categoryIndex)?.toCategory()
                ?: return@easyCollect
            getPagerAdapter().addCategory(categoryIndex, category)
            setPageCount(getPageCount() + 1)
        }
    }

    /**
     * 选择页面
     */
    abstract fun onPageSelected(position: Int, fromPage: Boolean)

    /**
     * 设置页面数量
     * @param pageCount 页面数量
     */
    abstract fun setPageCount(pageCount: Int)

    /**
     * 切换到指定页面
     */
    abstract fun switchPage(position: Int)

    /**
     * 数据加载完成
     */
    abstract fun onDataLoaded()

    /**
     * 同步收藏状态
     */
    private suspend fun syncFavoriteState(hasGame: Boolean, reset: Boolean) {
        coroutineScope {
            // Nothing happens unless the answer flips. coroutineScope waits for both children: the
            // main-thread one updates the list and reports the page, the background one toggles
            // the pager.
            if (hasData != hasGame) {
                hasData = hasGame
                launch(Dispatchers.Main + coroutineErrorHandler()) {
                    getCategoryAdapter().updateFavorite(hasData)
                    currentPosition = getCategoryAdapter().selectedPosition
                    onPageSelected(currentPosition, true)
                }
                launch(Dispatchers.Default + coroutineErrorHandler()) {
                    getPagerAdapter().toggleFavorite(hasData)
                    // Losing favorites while the pager sits on the home index, or gaining them
                    // after a login change, selects home.
                    if (!hasData && getPagerAdapter().selectedPosition == getHomeIndex()) {
                        homeMenuViewModel.selectHomeCategory(HomeFirstLevelMenuCategory.Main.HOME())
                    } else if (hasData && reset) {
                        homeMenuViewModel.selectHomeCategory(HomeFirstLevelMenuCategory.Main.HOME())
                    }
                }
            }
        }
    }

    /** The host screen's loading overlay goes once a category is shown. */
    private fun hideLoading() {
        // A detached fragment has no activity, so nothing is hidden.
        activity?.let { LoadingHelper.hide(it) }
    }

    /**
     * dp转px，不足1px时按1px计算
     */
    private fun dpToPx(dp: Int): Int {
        // Example: 1dp at density 0.75 gives 0.75px, raised to 1; 6dp at 2.625 gives 15.75px,
        // rounded to 16; 0dp stays 0.
        val px = dp * screenDensity()
        return (if (px > 0f && px < 1f) 1f else px).roundToInt()
    }
}
