/*
 * Wires a home screen's shared, activity-scoped view models to UI hooks that subclasses implement.
 * In onViewCreated it collects four flows tied to the view lifecycle. A successful home result
 * rebuilds the marquee messages and a filtered list of recommend images, then reports the
 * more-button flags and that list to the subclass. Visibility changes go through onHiddenChanged,
 * which pauses or resumes the banner, marquee and auto-scroll together. Extension helpers size and
 * style single views in density-scaled pixels, with images, colours and hosts taken from the
 * config and resource managers. Nested classes fetch view models from the host activity and wait
 * for categories before setting the more-menu state.
 */
package app.home5

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.account.AppViewModelFactory
import app.account.HomeMenuViewModelV2
import app.account.HomeViewModelV2
import viewmodel.MainViewModel
import math.MathUtils
import com.stx.xhb.androidx.XBanner
import androidx.viewbinding.ViewBinding
import fx.IoDispatcher
import fx.ResourceUtils
import ext.setSize as fixWidth
import ext.loadImage
import ext.collectWithLifecycle as newCollectFlow
import ext.setMargins
import delegate.ViewBindingProperty2
import delegate.getValue
import hx.BaseBindingFragment
import image.ImageRequestOptions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import display.DensityUtils
import org.sytavik.wbpalmstar.uex11818.base.data.local.entity.Promotion
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.MessageManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.PromotionManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.ConfigOutput
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.PeopleCounterView
import org.sytavik.wbpalmstar.uex11818.base.view.custom.MainRecommendRvLayout
import app.common.DimenUtils
import app.common.CarouselSize
import app.common.ToastUtils
import app.common.handleImageJump
import app.nav.PushMsgDialog as PushMessageDialog
import wm.StringRes
import st.BannerPageTransformer
import wx.RecommendAdapter
import app.account.RechargeViewModel
import app.account.HomeViewModel
import app.account.HomeViewModel3
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity.HomeFirstLevelMenuCategory
import kotlinx.coroutines.withContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.CoroutineScope
import androidx.fragment.app.Fragment

/**
 * Subclasses own the real banner, marquee, auto-scroll, more-button and recommend views. This base
 * class decides when each abstract hook runs and supplies helpers that size those views in pixels
 * derived from DensityUtils.density().
 */
@Suppress("KotlinConstantConditions")
abstract class MainHomeFragment<T : ViewBinding> : BaseBindingFragment<T>() {

    /**
     * Called from onHiddenChanged(true) right after pauseBanner and hideMarquee; startAutoScroll
     * is its counterpart when the fragment becomes visible again.
     */
    abstract fun stopAutoScroll()

    companion object {
        // dp按屏幕密度换算为像素：介于0和1之间的结果按1处理，再四舍五入取整
        val topMarginPx = MathUtils.roundToInt((90 * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it })
        // Example at density 2.0: this is 6 * 2.0 = 12 px and topMarginPx is 90 * 2.0 = 180 px. At
        // density 0.1 the 0.6 result is lifted to 1. setupRecommendContent uses topMarginPx as the
        // background's height and bottomMarginPx as its top margin.
        val bottomMarginPx = MathUtils.roundToInt((6 * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it })
    }

    /**
     * Resolved from the host activity's ViewModelProvider, so every fragment of that activity gets
     * the same instance. requireActivity() throws if the value is first read while the fragment is
     * detached. Its visibleFlow drives onHiddenChanged.
     */
    val mainViewModel: MainViewModel by ViewBindingProperty2 {
        ViewModelProvider(requireActivity())[MainViewModel::class.java]
    }
    /**
     * AppViewModelFactory.getOrCreate() runs once, when the delegate is built at construction
     * time. The view model itself is fetched only inside the lambda, also scoped to the activity;
     * it supplies homeResultFlow.
     */
    private val homeViewModel: HomeViewModelV2 by AppViewModelFactory.getOrCreate().let { factory ->
        ViewBindingProperty2 { ViewModelProvider(requireActivity(), factory)[HomeViewModelV2::class.java] }
    }

    /**
     * Besides being collected in onViewCreated, this is read directly by MenuLoadCoroutine through
     * allGameCatesFlow.value and homeCategory.
     */
    val homeMenuViewModel: HomeMenuViewModelV2 by AppViewModelFactory.getOrCreate().let { factory ->
        ViewBindingProperty2 { ViewModelProvider(requireActivity(), factory)[HomeMenuViewModelV2::class.java] }
    }

    /**
     * Created on first use, by either loadMarqueeMessages or setupRecyclerView. Both use this one
     * instance, so messages set before the RecyclerView is configured are already in it when it is
     * attached. A clicked message opens a PushMessageDialog; nothing happens if the fragment has
     * no activity.
     */
    val recommendAdapter: RecommendAdapter by lazy {
        RecommendAdapter { // 点击跑马灯消息时弹出消息对话框
            activity?.let { fragmentActivity -> PushMessageDialog(fragmentActivity).setMessage(it).show() }
        }
    }
    /**
     * Starts empty and is replaced wholesale by loadRecommendImages on every successful home
     * result. The more-button flags here and in MenuStateCoroutine are computed from its size.
     */
    private var recommendImages: List<ConfigOutput.ImageData> = emptyList()

    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Null or empty category lists are ignored, and any non-empty emission re-runs
        // setBannerDataPlaceholder. All collectors here are bound to viewLifecycleOwner, not to
        // the fragment itself.
        homeMenuViewModel.allGameCatesFlow.newCollectFlow(viewLifecycleOwner) { listGameCategory ->
            if (!listGameCategory.isNullOrEmpty()) {
                // 分类数据不为空时重新设置Banner数据
                setBannerDataPlaceholder()
            }
        }
        // 观察刷新事件流，当事件发生时刷新数据
        homeMenuViewModel.refreshFlow.newCollectFlow(viewLifecycleOwner) {
            // Launched in the fragment's lifecycleScope, which is cancelled when the fragment
            // itself is destroyed rather than its view. The context is Dispatchers.IO plus
            // IoDispatcher.get(). Each refresh event starts a separate loadData call.
            lifecycleScope.launch(Dispatchers.IO + IoDispatcher.get()) {
                homeMenuViewModel.loadData(this@MainHomeFragment)
            }
        }

        // 监听HomeViewModel的homeResultFlow，主页面数据加载完成后更新UI
        homeViewModel.homeResultFlow.newCollectFlow(viewLifecycleOwner) { result ->
            when (result) {
                is RepoApiResult.Success -> {
                    // 刷新跑马灯消息
                    loadMarqueeMessages()
                    // Must run before the checks below, because it reassigns recommendImages.
                    // Example: 3 kept images give updateMoreButtons(true, false), 5 give (true,
                    // true) and 0 give (false, false).
                    loadRecommendImages()
                    val hasImages = recommendImages.isNotEmpty()
                    val hasMoreThan2 = hasImages && recommendImages.size > 2
                    val hasMoreThan4 = hasImages && recommendImages.size > 4
                    updateMoreButtons(hasMoreThan2, hasMoreThan4)
                    // toList() hands the subclass its own list object rather than the field.
                    onRecommendListLoaded(recommendImages.toList())
                }

                is RepoApiResult.Error -> {
                    // 处理主页数据加载错误
                    ToastUtils.show(requireContext(), getString(StringRes.string_time_out))
                }

                else -> {}
            }
        }

        // 观察mainViewModel的visibleFlow，当主页面可见性变化时更新UI
        mainViewModel.visibleFlow.newCollectFlow(viewLifecycleOwner) { visible ->
            // 根据可见性切换显示/隐藏状态
            onHiddenChanged(!visible)
        }
    }

    /**
     * 处理推荐列表数据加载完成事件。
     *
     * 子类应当实现此方法以定义具体的处理逻辑。
     *
     * @param list 推荐列表数据，包含图片数据列表。
     */
    abstract suspend fun onRecommendListLoaded(list: List<ConfigOutput.ImageData>)

    /**
     * 暂停Banner播放
     */
    abstract fun pauseBanner()

    /**
     * 恢复Banner播放
     */
    abstract fun resumeBanner()

    /**
     * 启动自动滚动功能
     */
    abstract fun startAutoScroll()

    /**
     * Default target of setBannerDataPlaceholder. It therefore runs each time a non-empty category
     * list arrives, unless a subclass overrides that method.
     */
    abstract fun onBannerDataLoaded()

    /**
     * Does nothing unless overridden; nothing in this class calls it.
     */
    open fun updateState(enabled: Boolean) {}

    /**
     * 设置Fragment的显示/隐藏状态。
     *
     * @param hidden 表示Fragment是否被隐藏的标志。如果为true，则Fragment将变为不可见状态；
     *               如果为false，则Fragment将变为可见状态。
     */
    override fun onHiddenChanged(hidden: Boolean) {
        // The framework calls this on show/hide transactions, and the visibleFlow collector calls
        // it with !visible, so both paths run the same sequence. Hiding stops the banner, marquee
        // and scroll in that order; showing resumes them in the same order.
        super.onHiddenChanged(hidden)
        if (hidden) {
            // 暂停 banner 轮播
            pauseBanner()
            // 隐藏公告栏
            hideMarquee()
            // 停止自动滚动
            stopAutoScroll()
        } else {
            // 恢复 banner 轮播
            resumeBanner()
            // 显示公告栏
            showMarquee()
            // 重新启动自动滚动
            startAutoScroll()
        }
    }

    /**
     * 显示跑马灯公告
     */
    abstract fun showMarquee()

    /**
     * 隐藏跑马灯公告
     */
    abstract fun hideMarquee()

    /**
     * Open so a subclass can replace the reaction to new categories; the default forwards straight
     * to onBannerDataLoaded.
     */
    open fun setBannerDataPlaceholder() = onBannerDataLoaded()

    /**
     * Called on each successful home result, before the recommend images are rebuilt.
     */
    private fun loadMarqueeMessages() {
        try {
            // Messages are chosen by the logged-in user's rechLevel. Any exception from the login
            // data, the message lookup or the adapter ends up in the catch below.
            val messages = MessageManager.getMarqueesMessage(UserDataManager.getLoginData().rechLevel)
            // Visibility is decided first, so an empty result both hides the marquee and empties
            // the adapter.
            if (messages.isEmpty()) {
                hideMarquee()
            } else {
                showMarquee()
            }
            recommendAdapter.setData(messages)
        } catch (e: Exception) {
            e.printStackTrace()
            // 加载失败时隐藏跑马灯并清空数据
            hideMarquee()
            // Clearing stops the adapter from still showing messages from an earlier successful
            // load.
            recommendAdapter.setData(emptyList())
        }
    }

    /**
     * Entries of any imageType other than 15 are dropped first, and a null imageList gives an
     * empty result. Example: type-15 entries A (jumpLink "0", activityId 7) and B (jumpLink "1"),
     * with recommended activity IDs [3], leave only B. If 7 were recommended, both would stay.
     */
    private fun loadRecommendImages() {
        // 初始化推荐活动列表
        recommendImages =
            (AppConfigManager.getAppConfig().imageList
                ?: mutableListOf()).filter { it.imageType == 15 }

        // 获取推荐活动
        val recommendedList: List<Promotion> = PromotionManager.recommendedList
        // 提取推荐活动中的活动ID列表
        val collectActivityId = recommendedList.map { it.activityId }
        // 处理 RecommendImages 列表，仅根据 JumpLink 进行过滤
        recommendImages = recommendImages.filter { data ->
            // 检查 JumpLink，如果为 "0"，则进行过滤
            if (data.jumpLink == "0") {
                // contains compares with equals, so an entry whose activityId matches no
                // recommended promotion is dropped.
                collectActivityId.contains(data.activityId) // 过滤条件
            } else true // 其余为真，直接返回
        }
    }

    /**
     * 更新查看更多按钮的显示状态
     *
     * @param hasMoreThan2 表示是否有超过2个活动项
     * @param hasMoreThan4 表示是否有超过4个活动项
     */
    abstract fun updateMoreButtons(hasMoreThan2: Boolean, hasMoreThan4: Boolean)

    // 设置标题图标的尺寸与边距
    fun ImageView.setupTitleIcon() {
        // Each size follows the same dp-to-px rule as the companion values. Here the icon becomes
        // 12 x 12 dp, and 12 dp and 8 dp are passed positionally to setMargins.
        val iconWidth = MathUtils.roundToInt((12 * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it })
        val iconHeight = MathUtils.roundToInt((12 * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it })
        // fixWidth is ext.setSize imported under another name; it takes a width and a height.
        fixWidth(iconWidth, iconHeight)
        val marginStart = MathUtils.roundToInt((12 * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it })
        val marginTop = MathUtils.roundToInt((8 * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it })
        setMargins(marginStart, marginTop)
    }

    // 设置轮播图数据与点击事件
    fun XBanner.setupBanner() {
        // Only entries with imageType 2 are shown, and a null imageList gives an empty banner.
        // Each image URL is the config's resServerHost followed by the entry's imageName1.
        val bannerImages = AppConfigManager.getAppConfig().imageList?.filter { it.imageType == 2 } ?: emptyList()
        loadImage { _, model, view, _ ->
            (view as? ImageView)?.loadImage(AppConfigManager.appConfig.resServerHost + (model as? ConfigOutput.ImageData)?.imageName1)
        }
        setBannerData(bannerImages, BannerPageTransformer())
        // A click passes the model, cast to ImageData, to handleImageJump; a model of any other
        // type is passed as null.
        setOnItemClickListener { _, model, _, _ ->
            context?.handleImageJump(model as? ConfigOutput.ImageData)
        }
        // These two values go to XBanner as they are, without the density conversion used
        // elsewhere in this class.
        setViewPagerMargin(8)
        setSlideScrollMode(2)
    }

    // 设置轮播图右侧箭头
    fun ImageView.setupBannerArrow() {
        // The arrow is 24 dp wide and 36 dp tall with 8 dp padding on every side, and its image
        // comes from OnlineResourceManager's static image URL.
        val arrowWidth = MathUtils.roundToInt((24 * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it })
        val arrowHeight = MathUtils.roundToInt((36 * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it })
        fixWidth(arrowWidth, arrowHeight)
        val padding = MathUtils.roundToInt((8 * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it })
        setPadding(padding, padding, padding, padding)
        loadImage(OnlineResourceManager.staticImgUrl("banner_arrow_right_day", "png"))
    }

    // 设置卡片视图的样式
    fun CardView.setupCardViewStyle() {
        // 设置左右边距
        val marginStart = MathUtils.roundToInt((10 * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it })
        val marginEnd = MathUtils.roundToInt((10 * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it })
        setMargins(left = marginStart, right = marginEnd)
        // The configured key is compared with each CarouselSize width in order, and the first
        // equal branch wins. Any unmatched key falls back to A's 160 dp. Example at density 3.0: a
        // key equal to CarouselSize.B.width gives 134 * 3.0 = 402 px.
        val carouselSizeKey = AppConfigManager.getH5CarouselSize()
        val carouselHeightValue = when (carouselSizeKey) {
            CarouselSize.A.width -> {
                MathUtils.roundToInt((160 * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it })
            }

            CarouselSize.B.width -> {
                MathUtils.roundToInt((134 * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it })
            }

            CarouselSize.C.width -> {
                MathUtils.roundToInt((108 * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it })
            }

            else -> {
                MathUtils.roundToInt((160 * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it }) // 默认使用A的值
            }
        }
        // Only the height argument is passed.
        fixWidth(height = carouselHeightValue)
    }

    // 设置框架布局容器的样式
    fun FragmentContainerView.setupContainerStyle() {
        // 设置左右边距为10dp，底部边距为底部栏高度
        val marginStart = MathUtils.roundToInt((10 * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it })
        val marginEnd = MathUtils.roundToInt((10 * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it })
        // The bottom margin is taken as DimenUtils.bottomBarHeight() returns it, without density
        // conversion; a null height becomes 0.
        setMargins(left = marginStart, right = marginEnd, bottom = DimenUtils.bottomBarHeight() ?: 0)
    }

    // 设置推荐内容区域的背景、分隔线、标题与列表的尺寸和边距
    fun setupRecommendContent(vBg: View, vLine: View, tvTitle: TextView, mrlLayout: MainRecommendRvLayout) {
        // The background is 370 dp wide, with topMarginPx (90 dp) as its height and bottomMarginPx
        // (6 dp) as its top margin.
        val bgWidth = MathUtils.roundToInt((370 * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it })
        vBg.fixWidth(bgWidth, topMarginPx)
        vBg.setMargins(top = bottomMarginPx)

        // The divider line is 122 x 7 dp, and 8 dp and 14 dp are passed to setMargins.
        val lineWidth = MathUtils.roundToInt((122 * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it })
        val lineHeight = MathUtils.roundToInt((7 * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it })
        vLine.fixWidth(lineWidth, lineHeight)
        val lineMarginStart = MathUtils.roundToInt((8 * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it })
        val lineMarginTop = MathUtils.roundToInt((14 * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it })
        vLine.setMargins(lineMarginStart, lineMarginTop)

        val titleMarginStart = MathUtils.roundToInt((10 * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it })
        val titleMarginTop = MathUtils.roundToInt((4 * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it })
        tvTitle.setMargins(titleMarginStart, titleMarginTop)
        // The size is 13 dp converted to pixels without rounding or clamping, e.g. 35.75 px at
        // density 2.75. Because the unit is COMPLEX_UNIT_PX, the user's font scale does not
        // enlarge it.
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 13 * DensityUtils.density())

        // The recommend list is 352 x 60 dp, with margins of 10, 4 and 8 dp passed positionally.
        val layoutWidth = MathUtils.roundToInt((352 * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it })
        val layoutHeight = MathUtils.roundToInt((60 * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it })
        mrlLayout.fixWidth(layoutWidth, layoutHeight)
        val layoutMarginStart = MathUtils.roundToInt((10 * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it })
        val layoutMarginTop = MathUtils.roundToInt((4 * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it })
        val layoutMarginEnd = MathUtils.roundToInt((8 * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it })
        mrlLayout.setMargins(layoutMarginStart, layoutMarginTop, layoutMarginEnd)
    }

    /**
     * 设置跑马灯RecyclerView的属性
     */
    fun RecyclerView.setupRecyclerView() {
        // 设置RecyclerView高度
        val recyclerHeight = MathUtils.roundToInt((14 * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it })
        // The marquee row is 14 dp high; only the height is passed.
        fixWidth(height = recyclerHeight)

        // 设置RecyclerView的左右边距
        val marginStart = MathUtils.roundToInt((5 * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it })
        val marginEnd = MathUtils.roundToInt((12 * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it })
        // Margins are 5 dp and 12 dp. The adapter assigned next is recommendAdapter, the same
        // instance that loadMarqueeMessages fills.
        setMargins(left = marginStart, right = marginEnd)

        // 设置RecyclerView的适配器
        adapter = recommendAdapter
    }

    // 设置在线人数图标与计数视图的尺寸、边距和内边距
    fun setupPeopleCounter(icon: ImageView, pcv: PeopleCounterView) {
        // The icon is 6 x 8 dp with a 9 dp left margin. The counter gets 8 dp top and right
        // margins and 20/2/6/2 dp padding.
        val iconWidth = MathUtils.roundToInt((6 * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it })
        val iconHeight = MathUtils.roundToInt((8 * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it })
        icon.fixWidth(iconWidth, iconHeight)
        val iconMarginStart = MathUtils.roundToInt((9 * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it })
        icon.setMargins(left = iconMarginStart)

        val counterMarginEnd = MathUtils.roundToInt((8 * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it })
        val counterMarginTop = MathUtils.roundToInt((8 * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it })
        pcv.setMargins(top = counterMarginTop, right = counterMarginEnd)

        val paddingStart = MathUtils.roundToInt((20 * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it })
        val paddingTop = MathUtils.roundToInt((2 * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it })
        val paddingEnd = MathUtils.roundToInt((6 * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it })
        val paddingBottom = MathUtils.roundToInt((2 * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it })
        pcv.setPadding(paddingStart, paddingTop, paddingEnd, paddingBottom)
        // The icon follows the visibility the counter reports; GONE also removes the icon's space
        // from the layout.
        pcv.setListener { visible -> icon.visibility = if (visible) View.VISIBLE else View.GONE }
    }

    // 统一的渐变背景设置方法，仅设置圆角
    fun ImageView.setGradientBackgroundRound() {
        // 通过设置 View 的宽高来控制其尺寸
        val width = MathUtils.roundToInt((16 * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it })
        // The result is a 16 x 16 dp view with an 8 dp right margin, 4 dp padding on every side
        // and a solid white rectangle behind it.
        val height = MathUtils.roundToInt((16 * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it })
        fixWidth(width, height)
        // 设置右边距
        val marginEnd = MathUtils.roundToInt((8 * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it })
        setMargins(right = marginEnd)
        // 设置内边距为4dp
        val paddingStart = MathUtils.roundToInt((4 * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it })
        val paddingTop = MathUtils.roundToInt((4 * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it })
        val paddingEnd = MathUtils.roundToInt((4 * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it })
        val paddingBottom = MathUtils.roundToInt((4 * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it })
        setPadding(paddingStart, paddingTop, paddingEnd, paddingBottom)
        val gradientDrawable = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            // 设置圆角
            val radius = 3 * DensityUtils.density()
            // The eight values are the x and y radii of the four corners, so every corner gets the
            // same 3 dp radius, kept as an unrounded float.
            cornerRadii = floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius)

            // 设置为白色背景
            setColor(Color.parseColor("#FFFFFF"))
        }
        // 设置背景
        background = gradientDrawable
    }

    // 统一的渐变背景设置方法，仅设置圆角
    fun ImageView.setRadiusGradientBackgroundRound() {
        // 通过设置 View 的宽高来控制其尺寸
        val width = MathUtils.roundToInt((16 * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it })
        // Applies the same size, margin, padding and white rounded background as
        // setGradientBackgroundRound.
        val height = MathUtils.roundToInt((16 * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it })
        fixWidth(width, height)
        // 设置右边距
        val marginEnd = MathUtils.roundToInt((8 * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it })
        setMargins(right = marginEnd)
        // 设置内边距为4dp
        val paddingStart = MathUtils.roundToInt((4 * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it })
        val paddingTop = MathUtils.roundToInt((4 * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it })
        val paddingEnd = MathUtils.roundToInt((4 * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it })
        val paddingBottom = MathUtils.roundToInt((4 * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it })
        setPadding(paddingStart, paddingTop, paddingEnd, paddingBottom)
        val gradientDrawable = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            // 设置圆角
            val radius = 3 * DensityUtils.density()
            cornerRadii = floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius)

            // 设置为白色背景
            setColor(Color.parseColor("#FFFFFF"))
        }
        // 设置背景
        background = gradientDrawable
    }

    // 设置推荐列表的点击回调
    fun MainRecommendRvLayout.setOnRecommendClick(onClick: (ConfigOutput.ImageData) -> Unit) {
        // Forwards each clicked ImageData unchanged to onClick.
        setOnClick { onClick(it) }
    }

    // 统一的背景设置方法：圆角加纯色
    fun View.setGradientBackground(colorPath: String) {
        val gradientDrawable = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            // 设置圆角
            val radius = 12 * DensityUtils.density()
            // Every corner uses a 12 dp radius.
            cornerRadii = floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius)

            // 设置背景颜色
            setColor(ResourceUtils.getColorByName(context, colorPath) ?: 0)
        }
        // Replaces whatever background the view had. A colour name that ResourceUtils cannot
        // resolve gives colour 0, which is fully transparent.
        background = gradientDrawable
    }

    // 设置推荐图片及带描边的圆角前景
    fun ImageView.updateSkinMainRecommendForeground(
        path: String = "bg/vn/bg",
        version: String = "v3",
        strokeColorPath: String = "white"
    ) {
        val imageUrl = OnlineResourceManager.staticMainRecommendUrl(path, version)
        val imageRadius = MathUtils.roundToInt((12 * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it })
        // The image is loaded with a 12 dp corner radius rounded to whole pixels, matching the 12
        // dp float radius of the border drawn over it.
        loadImage(imageUrl, options = ImageRequestOptions(imageRadius))
        val gradientDrawable = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            // 设置圆角
            val radius = 12 * DensityUtils.density()
            cornerRadii = floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius)

            // 设置描边
            val strokeWidth = MathUtils.roundToInt((1 * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it })
            // The stroke is 1 dp, and the clamp keeps it at least 1 px on low-density screens:
            // density 0.75 gives 0.75, which becomes 1. An unresolved colour name gives colour 0.
            setStroke(strokeWidth, ResourceUtils.getColorByName(context, strokeColorPath) ?: 0)
        }
        // Set as foreground, so the border is drawn over the loaded image rather than behind it.
        foreground = gradientDrawable
    }

    // 专门的水平渐变背景方法，用于最新排行
    fun View.setHorizontalGradientBackground(startColorPath: String, endColorPath: String) {
        val gradientDrawable = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            // 设置圆角
            val radius = 90 * DensityUtils.density()
            // Every corner uses a 90 dp radius.
            cornerRadii = floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius)

            // 设置水平渐变
            orientation = GradientDrawable.Orientation.LEFT_RIGHT

            // 设置渐变颜色
            val startColor = ResourceUtils.getColorByName(context, startColorPath) ?: 0
            val endColor = ResourceUtils.getColorByName(context, endColorPath) ?: 0
            val gradientColors = intArrayOf(startColor, endColor)
            // Colours run from startColorPath on the left to endColorPath on the right; an
            // unresolved name gives colour 0 at that end.
            colors = gradientColors
        }
        background = gradientDrawable
    }

    // 应用皮肤文字颜色
    fun TextView.updateSkinMainRecommendTitle(textColorPath: String = "recommend_item_title") {
        // ResourceUtils resolves the colour from the given name and applies it.
        ResourceUtils.setTextColorByName(this, textColorPath)
    }

    // Pieces of another version of this class: view-model getters, the people counter's callback
    // and the recommend menu's loader.


    class VisibilityListener(private val imageView: ImageView) : PeopleCounterView.VisibilityCallback {
        /**
         * Uses the same mapping as the lambda in setupPeopleCounter: VISIBLE when the counter is
         * visible, GONE otherwise.
         */
        override fun onVisibilityChanged(visible: Boolean) {
            imageView.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    /**
     * Each of these factories ignores the Fragment passed to invoke. It resolves the view model
     * from the activity of the fragment captured at construction, so the result is the
     * activity-scoped instance.
     */
    class ActivityViewModelFactory(private val fragment: Fragment) : (Fragment) -> RechargeViewModel {
        override fun invoke(it: Fragment): RechargeViewModel {
            return ViewModelProvider(fragment.requireActivity())[RechargeViewModel::class.java]
        }
    }

    class ActivityFactoryViewModelFactory(private val fragment: Fragment, private val factory: ViewModelProvider.Factory) : (Fragment) -> HomeViewModel {
        override fun invoke(it: Fragment): HomeViewModel {
            return ViewModelProvider(fragment.requireActivity(), factory)[HomeViewModel::class.java]
        }
    }

    class ActivityFactoryViewModelFactory2(private val fragment: Fragment, private val factory: ViewModelProvider.Factory) : (Fragment) -> HomeViewModel3 {
        override fun invoke(it: Fragment): HomeViewModel3 {
            // .get(...) is the same lookup as the index form used in the other factories.
            return ViewModelProvider(fragment.requireActivity(), factory).get(HomeViewModel3::class.java)
        }
    }

    class MenuLoadCoroutine(private val owner: MainHomeFragment<*>) {
        suspend fun run(scope: CoroutineScope) {
            // Poll until the game categories are available
            while (owner.homeMenuViewModel.allGameCatesFlow.value.let { it?.isNotEmpty() != true }) {
                delay(50)
            }

            val menus = owner.homeMenuViewModel.allGameCatesFlow.value
            val current = owner.homeMenuViewModel.homeCategory

            // HOT and HOME always show the more menu. A current category that matches a loaded
            // menu through toCategory() hides it. Any other category shows it unless it is
            // Other.MORE. Example: a current category equal to a loaded game category gives false.
            val showMoreMenu = when (current) {
                is HomeFirstLevelMenuCategory.GameMenu.HOT, is HomeFirstLevelMenuCategory.Main.HOME -> true
                else -> {
                    if (menus?.find { it.toCategory() == current } != null)
                        false
                    else
                        current !is HomeFirstLevelMenuCategory.Other.MORE
                }
            }

            // The updates in MenuStateCoroutine touch views, so they run on the main dispatcher.
            withContext(Dispatchers.Main) {
                MenuStateCoroutine(owner, showMoreMenu).update()
            }
        }

        class MenuStateCoroutine(private val owner: MainHomeFragment<*>, private val showMore: Boolean) {
            fun update() {
                // Unlike onViewCreated, the first flag here also requires showMore, while the
                // second depends only on the size. Example: showMore false with 5 images gives
                // (false, true); showMore true with 3 images gives (true, false).
                owner.updateMoreButtons(
                    (showMore && owner.recommendImages.isNotEmpty() && owner.recommendImages.size > 2),
                    owner.recommendImages.size > 4
                )
                // showMore is also passed on as the logged-in state, and then onLoadMore is
                // called.
                owner.setLoggedInState(showMore)
                owner.onLoadMore()
            }
        }
    }

    /** Shows or hides what only a logged-in user sees (the marquee and its icon). */
    abstract fun setLoggedInState(isLoggedIn: Boolean)

    /** Loads the next page of the recommended row. */
    abstract fun onLoadMore()
}
