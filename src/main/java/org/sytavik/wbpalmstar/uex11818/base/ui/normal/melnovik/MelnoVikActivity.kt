/*
 * Runs a points-mall screen. It inflates a view binding, sets up a banner and four RecyclerViews,
 * and in onCreate subscribes to the view model's flows, whose values go into adapters, text views
 * and cached fields. Tab clicks change the view model's filter type and scroll the product grid
 * back to the top, and each filter-type emission recolors the tabs. Two main-thread handlers drive
 * auto-scrolling: mainHandler moves the announcement list every 3 seconds, scrollHandler moves the
 * limited-product row every 5 seconds, and onDestroy removes their pending work. onResume re-reads
 * the login state and asks the view model to refresh.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.normal.melnovik

import app.account.AppViewModelFactory
import adapter.CategoryAdapter
import adapter.PointsAdapter
import app.melnovik.redeem.ProductAdapter
import app.melnovik.redeem.ProductListAdapter
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import app.appearance.ThemeManager
import app.base.BaseActivity
import com.google.android.material.appbar.AppBarLayout
import com.stx.xhb.androidx.XBanner
import com.fuzh.vnsx3.vnsxv3.databinding.PointsMallBinding
import delegate.appViewModels
import delegate.viewBinding
import delegate.getValue
import dialog.FundExchangeDialog
import dialog.MessageDialogFragment
import dialog.ProductExchangeDialog
import ext.collectWithLifecycle
import ext.launchAndCollect
import extensions.setTextColorByName
import app.common.formatAmount
import message.DialogHelper
import java.util.Locale
import yj.defaultCommit
import ext.exceptionHandler
import ext.loadDrawable
import ext.loadImage
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import model.ProductCategory
import app.common.toLogin as navigateToLogin
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addAppearanceSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ExpiredPoints
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.Image
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.PointRule
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.Product
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ProductFilterType
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ProductType
import org.sytavik.wbpalmstar.uex11818.base.model.data.AppearanceStyle
import org.sytavik.wbpalmstar.uex11818.base.utils.TimeUtil
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.melnovik.PointsHistoryActivity
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.melnovik.PointsRewardHistoryActivity
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.melnovik.PointsRulesActivity
import res.R
import display.screenDensity
import hx.BindingMode
import viewmodel.PointsMallViewModel

/**
 * Most click and observer handlers take the activity as an explicit parameter and reach its
 * private members through it, rather than through the implicit receiver.
 */
class MelnoVikActivity : BaseActivity() {

    /**
     * Inflated by the delegate; onCreate attaches its root with setContentView before any other
     * view work, so every later binding access sees the live layout.
     */
    private val binding: PointsMallBinding by viewBinding(BindingMode.INFLATE)
    /**
     * Source of every flow this screen observes and of every filter or category change its clicks
     * make.
     */
    private val viewModel: PointsMallViewModel by appViewModels(AppViewModelFactory.instance())

    // ================== 适配器 ==================

    private val bannerAdapter = ProductAdapter()
    /**
     * Shows items in the horizontal rvCarousel. Both showCategories and observePoints call
     * setItems on it, so the list from whichever flow emitted last is the one shown. Its
     * category-selection callback forwards the choice to the view model.
     */
    private val pointsAdapter = CategoryAdapter()
    /**
     * Holds the announcement rows of rvAnnouncement, filled by observeAnnouncements only when the
     * list is non-empty.
     */
    private val categoryAdapter = PointsAdapter()
    /**
     * Backs the two-column rvProduct grid; its items are replaced on each viewModel.rewards
     * emission.
     */
    private val rewardAdapter = ProductListAdapter()
    /**
     * Backs the horizontal limited-product row; its footer click hides that row.
     */
    private val gameAdapter = ProductAdapter()

    // ================== 状态变量 ==================

    private val mainHandler = Handler(Looper.getMainLooper())
    // 当前是否处于登录状态
    private val isLoggedIn: Boolean get() = LoginManager.isLogin()
    /**
     * Latest value of viewModel.foreground, copied into each exchange dialog when it opens; true
     * until the flow first emits.
     */
    private var isForeground = true

    /**
     * Skin style last passed to applySkin. applyTextColors lowercases it into a color name, so a
     * skin "Gold" selects "points_mall_primary_gold_color".
     */
    private var sortKey = ""
    /**
     * Latest rule from the view model, sent as the "rule" extra when the title-bar menu opens
     * PointsRulesActivity; null until the flow emits.
     */
    private var pointRule: PointRule? = null

    /**
     * Latest update time, with a null emission stored as 0, handed to the exchange dialogs.
     */
    private var lastUpdateTime = 0L

    // 限时商品自动滚动Handler
    private val scrollHandler = Handler(Looper.getMainLooper())
    /**
     * True only while the limited row holds more than one product; the touch listener checks it
     * before re-posting the scroll task after a release.
     */
    private var limitedAutoScroll = false

    /**
     * Built on first access, which happens in initTitleBar only when no fragment with the
     * title-bar tag already exists.
     */
    private val titleBar by lazy { createTitleBar() }

    /**
     * Layout manager of the announcement list. smoothScrollToPosition starts a plain
     * LinearSmoothScroller at the target position and ignores the state argument.
     */
    private val linearLayoutManager = object : LinearLayoutManager(this@MelnoVikActivity) {
        override fun smoothScrollToPosition(
            recyclerView: RecyclerView?,
            state: RecyclerView.State?,
            position: Int
        ) {
            val scroller = object : LinearSmoothScroller(recyclerView?.context) {}
            scroller.targetPosition = position
            startSmoothScroll(scroller)
        }
    }

    /**
     * Same smooth-scroll override for the limited-product row; initViews switches it to horizontal
     * before attaching it.
     */
    private val limitProductLayoutManager = object : LinearLayoutManager(this@MelnoVikActivity) {
        override fun smoothScrollToPosition(
            recyclerView: RecyclerView?,
            state: RecyclerView.State?,
            position: Int
        ) {
            val scroller = object : LinearSmoothScroller(recyclerView?.context) {}
            scroller.targetPosition = position
            startSmoothScroll(scroller)
        }
    }

    // 限时商品自动滚动任务，每 5 秒滚动一项
    private val autoScrollTask = object : Runnable {
        // Advances one item from the first visible position and re-posts itself, so the loop
        // continues until scrollHandler's callbacks are removed. Example: first visible 1073741820
        // scrolls to 1073741821.
        override fun run() {
            val layoutManager =
                binding.rvLimitedProduct.layoutManager as LinearLayoutManager
            val position = layoutManager.findFirstVisibleItemPosition()
            binding.rvLimitedProduct.smoothScrollToPosition(position + 1)
            scrollHandler.postDelayed(this, 5000)
        }
    }

    companion object {
        /**
         * Int.MAX_VALUE / 2 is 1073741823, so the start position lies far from both ends of the
         * Int range.
         */
        private const val INITIAL_REPEAT_COUNT = Int.MAX_VALUE / 2 // 初始重复次数（足够大，模拟无限）

        /**
         * 加载 Banner 图片（区分默认图 / 网络图）
         */
        private fun bannerImage(
            useDefault: Ref.BooleanRef,
            image: List<Image>,
            banner: XBanner?,
            model: Any?,
            view: View,
            position: Int
        ) {
            // The banner's item view is cast to ImageView. In default mode the position picks a
            // static resource, so placeholders 0, 1 and 2 load "ic_default_banner_0" to
            // "ic_default_banner_2"; otherwise the item path is appended to the configured
            // resource host.
            val img = view as ImageView
            if (useDefault.element) {

                img.loadImage(
                    OnlineResourceManager.staticMelnoVik(
                        "ic_default_banner_$position"
                    )
                )

            } else {

                img.loadImage(
                    AppConfigManager.appConfig.resServerHost +
                            image[position].path
                )
            }
        }

        /** 去登录 */
        fun onLoginBannerClick(activity: MelnoVikActivity, v: View) {
            activity.navigateToLogin()
        }

        /** dp 换算后的像素值，(0, 1) 之间的值按 1 计算 */
        fun toIntValue(value: Float): Int {
            // Positive values under 1 become 1, so a small but non-zero pixel size never rounds to
            // 0. Example: 0.4 gives 1, 2.5 gives 3, and 0 stays 0.
            val rounded = if (value > 0 && value < 1) 1F else value
            return rounded.roundToInt()
        }

    }

    // ================== Banner ==================

    /** 隐藏限时商品区域 */
    private fun hideLimitedProduct(binding: PointsMallBinding): Unit {
        // Only visibility changes here; the adapter keeps its data and the scroll handler is left
        // as it is.
        binding.rvLimitedProduct.isVisible = false
        return Unit
    }

    /** 显示/隐藏无记录提示 */
    private fun showNoRecord(show: Boolean) {
        // Shown when the reward list is empty, hidden otherwise, via updateNoRecordVisibility.
        binding.groupNoRecord.isVisible = show
    }

    // ================== 标题栏 ==================

    private fun createTitleBar(): MessageDialogFragment {
        val title = getString(R.string.points_mall)
        // The title bar is a MessageDialogFragment that shows the points-mall title without a
        // divider line.
        return MessageDialogFragment.newInstance(title, showLine = false)
    }

    /**
     * Looks up an existing title-bar fragment by its class-name tag, for example one restored
     * after recreation, and shows it instead of adding a second copy. Otherwise it adds the lazy
     * titleBar into fl_title, which is in the content view, so this must run after setContentView.
     */
    private fun initTitleBar() {
        val containerId = R.id.fl_title
        val tag = MessageDialogFragment::class.java.simpleName
        val fragmentManager = supportFragmentManager
        val existing = fragmentManager.findFragmentByTag(tag) as? MessageDialogFragment
        if (existing != null) {
            fragmentManager.defaultCommit(existing, tag, false, null) { show(existing) }
        } else {
            val fragment = titleBar
            fragmentManager.defaultCommit(fragment, tag, false, null) { add(containerId, fragment, tag) }
        }
        // Back, menu and icon are attached to the instance actually in the container, which is the
        // restored fragment when one was found.
        val bar = existing ?: titleBar
        bar.setOnBackClick { finish() }
        // The rules screen reads whatever pointRule holds at click time, which may still be null.
        bar.setOnMenuClick {
            val intent = Intent(this, PointsRulesActivity::class.java)
            intent.putExtra("rule", pointRule)
            startActivity(intent)
        }
        loadInfoIcon(bar)
    }

    /** 加载标题栏右侧规则图标 */
    private fun loadInfoIcon(titleBar: MessageDialogFragment) {
        // Runs in the fragment's lifecycleScope, so the load is cancelled with that fragment's
        // lifecycle; loading happens on IO and failures go to the shared exception handler.
        titleBar.lifecycleScope.launch(Dispatchers.IO + exceptionHandler()) {
            var iconName = "ic_info"
            // Only the "ph" theme gets the appearance-suffixed icon name.
            if (ThemeManager.currentTheme() == "ph") {
                iconName = "ic_info".addAppearanceSuffix()
            }
            val drawable = this@MelnoVikActivity.loadDrawable(
                OnlineResourceManager.staticMelnoVik(iconName)
            )
            // setIcon touches views, so it runs back on the main thread.
            withContext(Dispatchers.Main) {
                titleBar.setIcon(drawable)
            }
        }
    }

    // ================== 点击事件 ==================

    /** 不拦截触摸事件 */
    fun ignoreTouch(view: View, event: MotionEvent): Boolean {
        return false
    }

    /** 去登录 */
    fun onLoginButtonClick(activity: MelnoVikActivity, v: View) {
        activity.navigateToLogin()
    }

    /** AppBar滚动联动用户栏 */
    fun onAppBarOffsetChanged(activity: MelnoVikActivity, appBarLayout: AppBarLayout?, verticalOffset: Int) {
        // Example at density 2: shadow height 320, bar height 112. Offset 0 gives 320, not under
        // 224, so the bar is hidden. Offset -100 gives 220, shown at translationY min(0, 112-220)
        // = -108. Offset -250 gives 70, shown at min(0, 42) = 0. The bar appears as the app bar
        // collapses and slides fully into place.
        val topShadowHeight = toIntValue(160 * screenDensity())
        val offset = topShadowHeight - abs(verticalOffset)
        val shouldShow = offset < toIntValue(56 * screenDensity()) * 2
        activity.binding.blockUserBar.isVisible = shouldShow
        activity.binding.blockUserBar.translationY =
            min(0, toIntValue(56 * screenDensity()) - offset).toFloat()
    }

    /** 积分记录 */
    fun onPointsHistoryClick(activity: MelnoVikActivity, view: View) {
        // Both history screens need a signed-in user; otherwise the login screen opens instead.
        if (activity.isLoggedIn) {
            activity.startActivity(
                Intent(activity, PointsHistoryActivity::class.java)
            )
        } else {
            activity.navigateToLogin()
        }
    }

    /** 兑换领取记录 */
    fun onRewardHistoryClick(activity: MelnoVikActivity, view: View) {
        if (activity.isLoggedIn) {
            activity.startActivity(
                Intent(activity, PointsRewardHistoryActivity::class.java)
            )
        } else {
            activity.navigateToLogin()
        }
    }

    /** 推荐 */
    fun onRecommendClick(activity: MelnoVikActivity, view: View) {
        // Changes the filter first, then scrolls the grid to the top; the new items arrive through
        // viewModel.rewards.
        activity.viewModel.setFilterType(ProductFilterType.RECOMMEND)
        activity.reloadProducts()
    }

    /** 可兑换 */
    fun onCanBuyClick(activity: MelnoVikActivity, view: View) {

        // The grid scrolls to the top before the login check. The CAN_BUY filter is set only for a
        // signed-in user; otherwise login opens and the filter stays as it was.
        activity.reloadProducts()

        if (activity.isLoggedIn) {

            activity.viewModel.setFilterType(ProductFilterType.CAN_BUY)

        } else {

            activity.navigateToLogin()
        }
    }

    /** 价格排序 */
    fun onPriceSortClick(
        activity: MelnoVikActivity,
        binding: PointsMallBinding,
        view: View
    ) {

        // After setting the price filter, the arrow icon follows the filter's ascending flag as
        // the view model reports it right after the change.
        activity.viewModel.setFilterType(ProductFilterType.PRICES)

        activity.reloadProducts()

        val id =
            if (activity.viewModel.getFilter().isAscending())
                "ic_sort_up"
            else
                "ic_sort_down"

        // As with the info icon, the "ph" theme uses the appearance-suffixed resource name.
        val key =
            if (ThemeManager.currentTheme() == "ph")
                id.addAppearanceSuffix()
            else
                id

        binding.ivSort.loadImage(
            OnlineResourceManager.staticMelnoVik(key)
        )
    }

    // ================== 观察者 ==================

    /** 商品分类选择 */
    fun onCategorySelected(activity: MelnoVikActivity, productCategory: ProductCategory): Unit {
        // Only forwards the choice; the resulting list updates reach the screen through the
        // observed flows.
        activity.viewModel.selectCategory(productCategory)
        return Unit
    }

    /** 商品点击 */
    fun onProductClick(activity: MelnoVikActivity, product: Product): Unit {
        activity.openProduct(product)
        return Unit
    }

    /** 商品点击 */
    fun onProductItemClick(activity: MelnoVikActivity, product: Product): Unit {
        activity.openProduct(product)
        return Unit
    }

    // ================== 页面内容 ==================

    private fun initViews() {
        // Carousel is horizontal, announcements use the vertical custom manager, limited products
        // use the horizontal custom manager, and products use a two-column grid. This runs before
        // any observer so the adapters are attached when the first values arrive.
        binding.rvCarousel.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.rvCarousel.adapter = pointsAdapter
        binding.rvAnnouncement.layoutManager = linearLayoutManager
        binding.rvAnnouncement.adapter = categoryAdapter
        limitProductLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        binding.rvLimitedProduct.layoutManager = limitProductLayoutManager
        binding.rvLimitedProduct.adapter = gameAdapter
        binding.rvProduct.layoutManager = androidx.recyclerview.widget.GridLayoutManager(this, 2)
        binding.rvProduct.adapter = rewardAdapter
    }

    private fun setupFragments() = initTitleBar()

    private fun bindViews(binding: PointsMallBinding) = setupListeners(binding)

    /** The login bar or the user's points, and the announcements. */
    private fun bindContent(binding: PointsMallBinding) {
        // Exactly one of the login button and the points button is visible; onResume repeats this
        // because the login state can change on another screen.
        binding.mbPmGoLogin.isVisible = !isLoggedIn
        binding.mbPmMyPoints.isVisible = isLoggedIn
        observeAnnouncements()
        applyTextColors()
    }

    private fun observeFilters() {
        // Every filter-type emission recolors the three tabs, including the first value collected.
        viewModel.filterType.launchAndCollect(this) { applyTextColors() }
    }

    private fun setForeground(foreground: Boolean) {
        isForeground = foreground
    }

    private fun setPointRule(rule: PointRule?) {
        pointRule = rule
    }

    private fun setLastUpdateTime(time: Long?) {
        lastUpdateTime = time ?: 0L
    }

    /** The banner pictures and the limited-sale products. */
    private fun showProducts(products: List<Product>) {
        // The banner reads the view model's current banner value whenever products emit.
        // toMutableList makes a new list, so placeholders added by setupBanner never touch the
        // flow's list.
        setupBanner(viewModel.banner.value.toMutableList())
        showLimitedProducts(products)
    }

    private fun showCategories(list: MutableList<ProductCategory>) {
        pointsAdapter.setItems(list)
        // An empty category list hides the carousel.
        binding.rvCarousel.isVisible = list.isNotEmpty()
    }

    /** Shows the products again from the top under the current filter. */
    private fun reloadProducts() {
        // Only scrolls; the grid's content itself comes from the rewards flow.
        binding.rvProduct.scrollToPosition(0)
    }

    private fun updateNoRecordVisibility(empty: Boolean) = showNoRecord(empty)

    private fun refreshData() = startAutoScroll()

    private fun openProduct(product: Product) = showProductDialog(product)

    private fun onProductTap(activity: MelnoVikActivity, product: Product) = activity.openProduct(product)

    /**
     * Wraps the flag in a Ref.BooleanRef, the form bannerImage takes.
     */
    private fun loadBannerImage(isDefaultImage: Boolean, list: List<Image>, banner: XBanner?, model: Any?, view: View, position: Int) =
        bannerImage(Ref.BooleanRef().apply { element = isDefaultImage }, list, banner, model, view, position)

    private fun setupListeners(binding: PointsMallBinding) {
        binding.mbPmMyPoints.setOnClickListener { view -> onPointsHistoryClick(this, view) }
        binding.mbPmGoLogin.setOnClickListener { view -> onLoginButtonClick(this, view) }
        binding.mbPmPointsRecord.setOnClickListener { view -> onPointsHistoryClick(this, view) }
        binding.mbPmExchangeRecord.setOnClickListener { view -> onRewardHistoryClick(this, view) }
        binding.mbPmRecommended.setOnClickListener { view -> onRecommendClick(this, view) }
        binding.mbPmCanPurchase.setOnClickListener { view -> onCanBuyClick(this, view) }
        binding.mbPmPrice.setOnClickListener { view -> onPriceSortClick(this, binding, view) }
        pointsAdapter.setOnCategorySelected { productCategory ->
            onCategorySelected(this, productCategory)
        }

        rewardAdapter.onItemClick = { product -> onProductClick(this, product) }

        // Limited-row taps and grid taps both end in showProductDialog.
        gameAdapter.onItemClick = { product -> onProductTap(this, product) }
        gameAdapter.onFooterClick = {
            hideLimitedProduct(binding)
        }
        binding.appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            onAppBarOffsetChanged(this, appBarLayout, verticalOffset)
        })

        // Pause the carousel while it is touched and resume it 5 seconds after release.
        binding.rvLimitedProduct.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            // ACTION_DOWN removes the pending step so the row stops while touched. Returning false
            // never intercepts, so the RecyclerView still handles the drag itself.
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                when (e.action) {
                    MotionEvent.ACTION_DOWN -> {
                        scrollHandler.removeCallbacks(autoScrollTask)
                    }

                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        if (limitedAutoScroll) scrollHandler.postDelayed(autoScrollTask, 5000)
                    }
                }
                return false
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}
            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
        })
    }

    /**
     * Stores the skin style for applyTextColors, then colors both header buttons. Outside "ph" the
     * name is built from the lowercased style, e.g. "Gold" gives "points_mall_primary_gold_color";
     * Locale.ROOT keeps that lowercasing independent of the device language.
     */
    override fun applySkin(skinStyle: String) {
        super.applySkin(skinStyle)
        sortKey = skinStyle
        binding.mbPmMyPoints.setTextColorByName(
            when (ThemeManager.currentTheme()) {
                "ph" -> "ph_theme_skin_design_3".addAppearanceSuffix().addSkinColorSuffix()
                else -> "points_mall_primary_${skinStyle.lowercase(Locale.ROOT)}_color"
            }
        )
        binding.mbPmGoLogin.setTextColorByName(
            when (ThemeManager.currentTheme()) {
                "ph" -> "ph_theme_skin_design_3".addAppearanceSuffix().addSkinColorSuffix()
                else -> "points_mall_primary_${skinStyle.lowercase(Locale.ROOT)}_color"
            }
        )
    }

    /**
     * The layout draws under a transparent status bar. Dark status-bar icons are requested only in
     * the "ph" theme with DAY appearance; every other case gets light icons.
     */
    override fun setupStatusBar() {
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.statusBarColor = Color.TRANSPARENT

        val insetsController = WindowInsetsControllerCompat(window, window.decorView)
        insetsController.setAppearanceLightStatusBars(
            ThemeManager.currentTheme() == "ph" && ThemeManager.appearanceStyle() == AppearanceStyle.DAY
        )
    }

    /**
     * Removes everything pending on mainHandler first, so each announcements emission restarts one
     * 3-second loop instead of stacking another.
     */
    private fun startAutoScroll() {
        mainHandler.removeCallbacksAndMessages(null)
        mainHandler.postDelayed(object : Runnable {
            override fun run() {
                val lm = binding.rvAnnouncement.layoutManager as LinearLayoutManager
                val curPos = lm.findFirstVisibleItemPosition()
                binding.rvAnnouncement.smoothScrollToPosition(curPos + 1)
                mainHandler.postDelayed(this, 3000)
            }
        }, 3000)
    }

    /**
     * Clears scrollHandler so a new product list leaves exactly one 5-second loop running.
     */
    private fun resetAutoScrollTask() {
        scrollHandler.removeCallbacksAndMessages(null)
        scrollHandler.postDelayed(autoScrollTask, 5000)
    }

    private fun observeAnnouncements() {
        // An empty list hides the whole announcement group; a non-empty one replaces the rows and
        // restarts the 3-second loop.
        viewModel.getAnnouncements().collectWithLifecycle(this) { list ->
            if (list.isEmpty()) {
                binding.groupAnnouncement.visibility = View.GONE
            } else {
                binding.groupAnnouncement.visibility = View.VISIBLE
                categoryAdapter.setData(list)
                refreshData()
            }
        }
    }


    /**
     * Order matters: the layout is attached before views are configured, adapters and the title
     * bar are set up before listeners, and all subscriptions come last so their first values land
     * on ready views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        initViews()
        setupFragments()
        bindViews(binding)
        bindContent(binding)
        observePointRule()
        observeLastUpdate()
        observeExpiredPoints()
        observeCategories()
        observeProducts()
        observeFilters()
        observePoints()
        observeRewards()
        observeForeground()
        observeErrors()
    }

    /**
     * Both handlers post runnables that touch the binding, so their pending work is removed when
     * the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        // 清理Handler的消息
        mainHandler.removeCallbacksAndMessages(null)
        scrollHandler.removeCallbacks(autoScrollTask)
        // The limited-sale list recycles its holders, which stops their countdowns.
        binding.rvLimitedProduct.adapter = null
    }

    /**
     * An intent carrying "is_reward_page" true also opens the reward history screen; the data is
     * refreshed in both cases.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (intent.getBooleanExtra("is_reward_page", false)) {
            startActivity(Intent(this, PointsRewardHistoryActivity::class.java))
        }
        viewModel.refresh()
    }

    /**
     * Each return to the foreground re-checks login and reloads the view model's data.
     */
    override fun onResume() {
        super.onResume()
        // 每次页面可见时刷新
        binding.mbPmGoLogin.isVisible = !isLoggedIn
        binding.mbPmMyPoints.isVisible = isLoggedIn
        viewModel.refresh()
    }

    fun observeForeground() {
        viewModel.foreground.launchAndCollect(this) { foreground ->
            setForeground(foreground)
        }
    }

    fun observeProducts() {
        viewModel.products.launchAndCollect(this) { products ->
            showProducts(products)
        }
    }

    fun observePointRule() {
        viewModel.pointRule.launchAndCollect(this) { rule ->
            setPointRule(rule)
        }
    }

    fun observePoints() {
        viewModel.pointsList.launchAndCollect(this) { items ->
            pointsAdapter.setItems(items)
        }
    }

    fun observeLastUpdate() {
        viewModel.updateTime.launchAndCollect(this) { time ->
            setLastUpdateTime(time)
            // The same value is written, without digit grouping, to both update-time labels.
            binding.tvLastUpdateTime.text = time.formatAmount(grouping = false)
            binding.tvExpiredLastUpdateTime.text = time.formatAmount(grouping = false)
        }
    }

    fun observeExpiredPoints() {
        viewModel.expiredPoints.launchAndCollect(this) { expiredPoints: ExpiredPoints? ->
            if (expiredPoints != null) {
                // The "ph" theme puts the month before the day; other themes put the day first.
                val datePattern = if (ThemeManager.currentTheme() == "ph") "MM/dd" else "dd/MM"

                // Null points count as 0; the expiry line is shown only for a positive amount.
                binding.tvPointExpireDate.visibility =
                    if ((expiredPoints.points ?: 0.0) > 0.0) View.VISIBLE else View.GONE

                binding.tvPointExpireDate.text = getString(
                    R.string.points_expire_tip,
                    expiredPoints.points.formatAmount(grouping = false),
                    TimeUtil.formatTime(expiredPoints.expiredTime, datePattern)
                )
                // The tip icon follows the expiry line's visibility. A null emission leaves both
                // views unchanged.
                binding.ivTip.visibility =
                    if (binding.tvPointExpireDate.visibility == View.VISIBLE) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * Null messages are skipped. A non-null one closes the loading dialog, hides the tip, empties
     * the carousel (which also hides it) and shows the message in a dialog.
     */
    fun observeErrors() {
        viewModel.errorMessage.launchAndCollect(this) { message ->
            if (message != null) {
                loadingDialog.setShowing(false)
                binding.ivTip.visibility = View.GONE
                showCategories(ArrayList())
                DialogHelper.newInstance(message = message).show(supportFragmentManager, null)
            }
        }
    }

    fun observeRewards() {
        // Each emission replaces the grid, scrolls to the top and shows the empty hint when the
        // list is empty.
        viewModel.rewards.launchAndCollect(this) {
            rewardAdapter.updateItems(it)
            reloadProducts()
            updateNoRecordVisibility(it.isEmpty())
        }
    }

    fun observeCategories() {
        viewModel.categories.launchAndCollect(this) { productFilterItems ->
            showCategories(productFilterItems.toMutableList())
        }
    }

    // 基金类商品使用单独的兑换弹窗
    fun showProductDialog(product: Product) {
        // Products whose type equals the FUND code get the fund dialog; every other product gets
        // the generic exchange dialog. Both receive isForeground and lastUpdateTime as they are at
        // the moment of opening.
        if (product.type != ProductType.FUND.code) {
            ProductExchangeDialog().setData(product, isForeground, lastUpdateTime).show(supportFragmentManager, "")
        } else {
            FundExchangeDialog().setData(product, isForeground, lastUpdateTime).show(supportFragmentManager, "")
        }
    }

    /**
     * All three tabs are first reset to the secondary color, then only the selected one is
     * recolored, so switching tabs never leaves two highlighted. A filter value outside the three
     * cases leaves all three secondary.
     */
    fun applyTextColors() {
        if (ThemeManager.currentTheme() == "ph") {
            // 默认
            binding.tvRecommended.setTextColorByName(addAppearanceSuffix("ph_secondary_text"))
            binding.tvIcanBuy.setTextColorByName(addAppearanceSuffix("ph_secondary_text"))
            binding.tvPrice.setTextColorByName(addAppearanceSuffix("ph_secondary_text"))
        } else {
            // 默认
            binding.tvRecommended.setTextColorByName("points_mall_secondary_text_color")
            binding.tvIcanBuy.setTextColorByName("points_mall_secondary_text_color")
            binding.tvPrice.setTextColorByName("points_mall_secondary_text_color")
        }

        // 选中
        when (viewModel.filterType.value ) {
            ProductFilterType.RECOMMEND -> {
                if (ThemeManager.currentTheme() == "ph") {
                    binding.tvRecommended.setTextColorByName(
                        addSkinColorSuffix(addAppearanceSuffix("ph_main_tab_text_selected"))
                    )
                } else {
                    binding.tvRecommended.setTextColorByName(
                        "points_mall_primary_${sortKey.lowercase()}_color"
                    )
                }
            }

            ProductFilterType.CAN_BUY -> {
                if (ThemeManager.currentTheme() == "ph") {
                    binding.tvIcanBuy.setTextColorByName(
                        addSkinColorSuffix(addAppearanceSuffix("ph_main_tab_text_selected"))
                    )
                } else {
                    binding.tvIcanBuy.setTextColorByName(
                        "points_mall_primary_${sortKey.lowercase()}_color"
                    )
                }
            }

            ProductFilterType.PRICES -> {
                if (ThemeManager.currentTheme() == "ph") {
                    binding.tvPrice.setTextColorByName(
                        addSkinColorSuffix(addAppearanceSuffix("ph_main_tab_text_selected"))
                    )
                } else {
                    binding.tvPrice.setTextColorByName(
                        "points_mall_primary_${sortKey.lowercase()}_color"
                    )
                }
            }

        }
    }

    /**
     * Visible only when there are products. A single product gets no auto-scroll and no
     * start-position jump.
     */
    fun showLimitedProducts(products: List<Product>) {
        // 跑马灯
        binding.rvLimitedProduct.visibility = if (products.isNotEmpty()) View.VISIBLE else View.GONE
        gameAdapter.setProducts(products)
        limitedAutoScroll = products.size > 1
        if (products.size > 1) {
            // Rounds the middle position down to a multiple of the list size. With 4 products,
            // 1073741823 % 4 = 3, so the row starts at 1073741820.
            val startPos = INITIAL_REPEAT_COUNT - (INITIAL_REPEAT_COUNT % products.size)
            binding.rvLimitedProduct.scrollToPosition(startPos)
            resetAutoScrollTask()
        }
    }

    /**
     * An empty list gets three placeholders and default-image mode. Looping, autoplay and
     * indicator dots are on for placeholders or two or more images and off for a single image. The
     * loader is registered before the data is set.
     */
    fun setupBanner(list: MutableList<Image>) {
        var isDefaultImage = false
        if (list.isEmpty()) {
            isDefaultImage = true
            list.add(Image("", 0))
            list.add(Image("", 0))
            list.add(Image("", 0))
        }
        val isEnable = isDefaultImage || list.size > 1
        binding.banner.setHandLoop(isEnable)
        binding.banner.setAutoPlayAble(isEnable)
        binding.banner.setPointsIsVisible(isEnable)
        binding.banner.loadImage { xBanner, model, view, position ->
            loadBannerImage(isDefaultImage, list, xBanner, model, view, position)
        }
        binding.banner.setBannerData(list)
    }

}
