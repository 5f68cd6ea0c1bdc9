/*
 * Builds a home-page section that hosts a swipeable banner carousel, an embedded child fragment
 * and a horizontally scrolling recommendation strip with left and right buttons. onCreateView
 * hands back the binding root, and onViewCreated then attaches the child fragment, fills the
 * banner, sizes the strip and starts the flow observers, in that order. Banner items come from the
 * configuration's images of type 2. Recommendation items are images of type 15 that are filtered
 * against the current promotions, and they are loaded each time the category list arrives with
 * content. Auto-play is switched by hidden state, a shared visibility flow, menu expansion and
 * onStop, and applySkin repaints the strip's colours.
 */
package home.banner

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import st.BannerPageTransformer
import base.BaseFragment as BaseFragment2
import app.common.CarouselSize
import app.common.ClickTracker
import app.common.NavigationHelper
import app.common.navigate
import app.appearance.AppConfig
import com.fuzh.vnsx3.vnsxv3.databinding.FragmentHomeBannerBinding
import delegate.ViewBindingProperty2
import delegate.getValue
import display.screenDensity
import yj.defaultCommit as addFragment
import ext.getColorByName
import ext.collectIn as launchAndCollectIn
import ext.loadImage
import extensions.setTextColorByName
import ext.setMargins
import ext.setSize
import image.ImageRequestOptions
import math.MathUtils
import app.account.HomeMenuViewModel
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.PromotionManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.ConfigOutput.ImageData
import org.sytavik.wbpalmstar.uex11818.base.view.custom.MainRecommendRvLayout
import app.account.AppViewModelFactory
import app.account.HomeViewModel2 as HomeViewModel
import viewmodel.MainViewModel

class HomeBannerFragment : BaseFragment2() {

     //ViewModel实例
    private val mainViewModel: MainViewModel by ViewBindingProperty2 {
        // This model is scoped to the host activity, so visibleFlow is the same instance that the
        // activity and its other fragments see.
        ViewModelProvider(requireActivity())[MainViewModel::class.java]
    }
    /**
     * This model and homeMenuViewModel are scoped to this fragment and built through the shared
     * factory, so a new fragment instance gets fresh models.
     */
    private val homeViewModel: HomeViewModel by AppViewModelFactory.getOrCreate().let { factory ->
        ViewBindingProperty2 { ViewModelProvider(this, factory)[HomeViewModel::class.java] }
    }
    private val homeMenuViewModel: HomeMenuViewModel by AppViewModelFactory.getOrCreate().let { factory ->
        ViewBindingProperty2 { ViewModelProvider(this, factory)[HomeMenuViewModel::class.java] }
    }

    /**
     * The layout is inflated with no parent, so no parent layout params apply at inflation.
     * onCreateView returns this root as it is.
     */
    val binding: FragmentHomeBannerBinding by ViewBindingProperty2 {
        FragmentHomeBannerBinding.inflate(layoutInflater, null, false)
    }
    /**
     * This list is replaced by loadRecommendedList and read by updateRecommendLayout, so the two
     * must run in that order.
     */
    private var recommendedImages: List<ImageData> = emptyList()

    /**
     * Pauses or resumes both the banner and the recommendation strip together. observeVisibility
     * also calls this, passing the negated visible flag.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            binding.banner.stopAutoPlay()
            binding.rvMainRecommend.stopAutoScroll()
        } else {
            binding.banner.startAutoPlay()
            binding.rvMainRecommend.startAutoScroll()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The same id is used when adding the child fragment below.
        val containerId = binding.fragmentContainer.id

        //添加 Fragment
        val tag = Fragment::class.java.simpleName
        // The tag is the simple name of the Fragment class itself, so it is the same whatever
        // class the config returns.
        val fragmentManager = childFragmentManager
        val existingFragment = fragmentManager.findFragmentByTag(tag)
        // When a child fragment with this tag already exists, for example after state restore, it
        // is only shown, which avoids stacking a second copy in the container.
        if (existingFragment != null) {
            fragmentManager.addFragment(existingFragment, tag, false, null) {
                show(existingFragment)
            }
        } else {
            // Reflection needs a public no-argument constructor; without one this throws and view
            // creation fails.
            val fragment = AppConfig.embeddedFragmentClass().getConstructor().newInstance() as Fragment
            fragmentManager.addFragment(fragment, tag, false, null) {
                add(containerId, fragment, tag)
            }
        }

        // 设置轮播图
        setupBanner()
        // 初始化布局
        applyLayoutSizes(binding)
        // 观察数据
        observeData(binding)
        observeVisibility()
    }

    /**
     * Every size is given in dp and converted by the dp extension at the end of the file.
     */
    fun applyLayoutSizes(bannerBinding: FragmentHomeBannerBinding) = with(bannerBinding) {
        viewRecommend.setSize(width = 370.dp<Int>(), height = 90.dp<Int>())
        viewRecommend.setMargins(top = 6.dp<Int>())

        viewTitleBar.setSize(width = 122.dp<Int>(), height = 7.dp<Int>())
        viewTitleBar.setMargins(left = 8.dp<Int>(), top = 14.dp<Int>())

        tvRecommendTitle.setMargins(left = 10.dp<Int>(), top = 4.dp<Int>())
        tvRecommendTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 13.dp<Float>())

        rvMainRecommend.setSize(width = 352.dp<Int>(), height = 60.dp<Int>())
        rvMainRecommend.setMargins(left = 10.dp<Int>(), top = 4.dp<Int>(), right = 8.dp<Int>())
        rvMainRecommend.setOnClick { select ->
            handleRecommendClick(rvMainRecommend, select)
        }
        rvMainRecommend.setOnScrollStatus { isShowRight, isShowLeft ->
            handleScrollStatus(bannerBinding, isShowRight, isShowLeft)
        }

        // 初始化按钮状态
        updateScrollButtons(bannerBinding, isShowRight = true, isShowLeft = false)

        // 左右滚动按钮
        ivRecommendScrollToLeft.setSize(width = 16.dp<Int>(), height = 16.dp<Int>())
        ivRecommendScrollToLeft.setMargins(right = 8.dp<Int>())
        ivRecommendScrollToLeft.setPadding(4.dp<Int>(), 4.dp<Int>(), 4.dp<Int>(), 4.dp<Int>())
        ivRecommendScrollToLeft.background = GradientDrawable().apply {
            setShape(GradientDrawable.RECTANGLE)
            // The eight values are x and y radii for the four corners.
            cornerRadii = FloatArray(8) { 3.dp<Float>() }
            setColor(Color.parseColor("#FFFFFF"))
        }
        ivRecommendScrollToLeft.setOnClickListener { view ->
            onScrollLeftClick(bannerBinding, view)
        }

        ivRecommendScrollToRight.setSize(width = 16.dp<Int>(), height = 16.dp<Int>())
        ivRecommendScrollToRight.setMargins(right = 8.dp<Int>())
        ivRecommendScrollToRight.setPadding(4.dp<Int>(), 4.dp<Int>(), 4.dp<Int>(), 4.dp<Int>())
        ivRecommendScrollToRight.background = GradientDrawable().apply {
            setShape(GradientDrawable.RECTANGLE)
            cornerRadii = FloatArray(8) { 3.dp<Float>() }
            setColor(Color.parseColor("#FFFFFF"))
        }
        ivRecommendScrollToRight.setOnClickListener { view ->
            onScrollRightClick(bannerBinding, view)
        }
    }

    // 按当前皮肤设置推荐区的背景与颜色
    fun applyBackgrounds(bannerBinding: FragmentHomeBannerBinding) = with(bannerBinding) {
        // Colour names get the current skin suffix, and a missing colour falls back to 0, which is
        // fully transparent.
        viewRecommend.background = GradientDrawable().apply {
            setShape(GradientDrawable.RECTANGLE)
            cornerRadii = FloatArray(8) { 12.dp<Float>() }
            setColor(
                viewRecommend.context.getColorByName(
                    addSkinColorSuffix("recommend_item_bg_color")
                ) ?: 0
            )
        }

        ivRecommendBg.loadImage(
            OnlineResourceManager.staticMainRecommendUrl("bg/vn/bg", "v3"),
            options = ImageRequestOptions(12.dp<Int>())
        )
        // 白色描边
        ivRecommendBg.foreground = GradientDrawable().apply {
            setShape(GradientDrawable.RECTANGLE)
            cornerRadii = FloatArray(8) { 12.dp<Float>() }
            setStroke(1.dp<Int>(), ivRecommendBg.context.getColorByName("white") ?: 0)
        }

        viewTitleBar.background = GradientDrawable().apply {
            setShape(GradientDrawable.RECTANGLE)
            // A 90dp radius on a 7dp tall bar rounds both ends fully.
            cornerRadii = FloatArray(8) { 90.dp<Float>() }
            orientation = GradientDrawable.Orientation.LEFT_RIGHT
            colors = intArrayOf(
                viewTitleBar.context.getColorByName(addSkinColorSuffix("recommend_item_bg_color_80")) ?: 0,
                viewTitleBar.context.getColorByName(addSkinColorSuffix("recommend_item_bg_color_32")) ?: 0
            )
        }

        tvRecommendTitle.setTextColorByName("recommend_item_title")
    }

    fun observeData(bannerBinding: FragmentHomeBannerBinding) {
        // While the menu is expanded the banner stops auto-playing, and it resumes once the menu
        // collapses.
        homeMenuViewModel.menuExpanded.launchAndCollectIn(viewLifecycleOwner) { expanded ->
            if (expanded) bannerBinding.banner.stopAutoPlay()
            else bannerBinding.banner.startAutoPlay()
        }

        // 列表有数据时刷新推荐区
        homeViewModel.categoryList.launchAndCollectIn(viewLifecycleOwner) { categories ->
            if (!categories.isNullOrEmpty()) {
                // Null or empty emissions are ignored, so the strip keeps its last state.
                loadRecommendData()
            }
        }
    }

    /**
     * 设置轮播图
     */
    private fun setupBanner() {
        // A carousel size value that matches none of A, B or C falls back to the same 160dp height
        // as A.
        binding.cardBanner.setSize(height = when (AppConfigManager.h5CarouselSize) {
            CarouselSize.A.value -> 160.dp<Int>()
            CarouselSize.B.value -> 134.dp<Int>()
            CarouselSize.C.value -> 108.dp<Int>()
            else -> 160.dp<Int>() // 默认
        })
        // If the config has no image list, the result is an empty list rather than null.
        val imagesRaw = AppConfigManager.appConfig.imageList?.filter {
            it.imageType == 2
        } ?: emptyList()
        binding.banner.setBannerData(imagesRaw, BannerPageTransformer())
        // With zero items setData is skipped, and with one item the banner shows it but does not
        // auto-play.
        if (imagesRaw.isNotEmpty()) binding.banner.setData(imagesRaw, null)
        binding.banner.setAutoPlayAble(1 < imagesRaw.size)
        // The click lambda captures this call's list, so a later reload registers a listener that
        // points at the new list.
        binding.banner.setOnItemClickListener { _, _, _, position ->
            context?.let { ctx ->
                NavigationHelper.navigate(ctx, imagesRaw[position])
            }
        }
    }

    override fun applySkin(skinStyle: String) {
        // skinStyle is not read; colours are resolved from the suffix that addSkinColorSuffix
        // applies.
        applyBackgrounds(binding)
    }

    /**
     * 按首页显示状态切换轮播与推荐区的自动滚动
     */
    private fun observeVisibility() {
        mainViewModel.visibleFlow.launchAndCollectIn(viewLifecycleOwner) { visible ->
            onHiddenChanged(!visible)
        }
    }

    private fun loadRecommendData() {
        // The list must be filtered first, because the layout step reads recommendedImages.
        loadRecommendedList()
        updateRecommendLayout()
    }

    fun loadRecommendedList() {
        AppConfigManager.appConfig.imageList
            ?.filter { it.imageType == 15 }.orEmpty().apply {
                recommendedImages = this
            }

        // jumpLink 为 "0" 的项只保留推荐活动中存在的
        val recommendedList = PromotionManager.getRecommendedList()
        val recommendedIdList = recommendedList.map { it.activityId }
        // Items whose jumpLink is not "0" are always kept. An item with jumpLink "0" and activity
        // id A stays only if a recommended promotion also has id A.
        recommendedImages = recommendedImages.filter {
            if ("0" == it.jumpLink)
                recommendedIdList.contains(it.activityId)
            else true
        }
    }

    private fun updateRecommendLayout() {
        binding.apply {
            // With two or fewer items the whole group is hidden. With three items the strip is
            // shown and given the style and the list.
            if (recommendedImages.size <= 2) {
                groupMainRecommend.visibility = View.GONE
            } else {
                groupMainRecommend.visibility = View.VISIBLE
                rvMainRecommend.setStyle(
                    MainRecommendRvLayout.RecommendStyle(
                        80.dp<Int>(), 60.dp<Int>(), 44.dp<Int>(),
                        4.dp<Int>(), 10.dp<Float>(),
                        "recommend_item_color", 54, 44
                    ),
                    recommendedImages
                )
            }

            // 超过 4 项时才显示左右滚动按钮
            ivRecommendScrollToLeft.visibility = if (recommendedImages.size > 4) {
                View.VISIBLE
            } else {
                View.GONE
            }
            ivRecommendScrollToRight.visibility = if (recommendedImages.size > 4) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Returns the root of the binding that was inflated by the property delegate.
        return binding.root
    }

    override fun onStop() {
        super.onStop()
        // Only the banner is stopped here; the recommendation strip keeps its auto-scroll state
        // until onHiddenChanged runs.
        binding.banner.stopAutoPlay()
    }

    /** Sets the banners up again from the configuration. */
    fun reload() = setupBanner()

    /** The page that holds this one came back: the banner plays again. */
    fun onParentResume() = binding.banner.startAutoPlay()

    private fun handleRecommendClick(layout: MainRecommendRvLayout, select: ImageData) {
        val activityId = select.activityId
        // A null activity id is looked up as an empty string.
        val promotion = PromotionManager.filterRecommendedActivity(activityId ?: "")

        // A promotion whose type is "8" opens the activity page instead of following the item's
        // own link.
        if (promotion?.activityType == "8") {
            NavigationHelper.openActivityPage(activity)
        } else {
            layout.context?.let { ctx ->
                NavigationHelper.navigate(ctx, select)
            }
        }
    }

    private fun handleScrollStatus(bannerBinding: FragmentHomeBannerBinding, isShowRight: Boolean, isShowLeft: Boolean) {
        updateScrollButtons(bannerBinding, isShowRight, isShowLeft)
    }

    // 不可滚动的方向按钮半透明并禁用
    fun updateScrollButtons(bannerBinding: FragmentHomeBannerBinding, isShowRight: Boolean, isShowLeft: Boolean) = with(bannerBinding) {
        ivRecommendScrollToLeft.alpha = if (isShowLeft) 1.0f else 0.2f
        // Enabled state is derived from alpha, so the button is clickable only when alpha is
        // exactly 1.0.
        ivRecommendScrollToLeft.isEnabled = ivRecommendScrollToLeft.alpha == 1.0f
        ivRecommendScrollToRight.alpha = if (isShowRight) 1.0f else 0.2f
        ivRecommendScrollToRight.isEnabled = ivRecommendScrollToRight.alpha == 1.0f
    }

    private fun onScrollLeftClick(bannerBinding: FragmentHomeBannerBinding, it: View?) {
        // The click is tracked before the strip scrolls.
        ClickTracker.track(it)
        bannerBinding.rvMainRecommend.scrollToLeft()
    }

    private fun onScrollRightClick(bannerBinding: FragmentHomeBannerBinding, it: View?) {
        ClickTracker.track(it)
        bannerBinding.rvMainRecommend.scrollToRight()
    }

}

/**
 * 按屏幕密度把 dp 换算为 px，并以 T 的类型返回；取整时 0 到 1 之间的值按 1 计
 */
private inline fun <reified T : Number> Int.dp(): T {
    // For example, 13dp at density 2.75 gives 35.75, which is returned unrounded as Float or
    // Double, while Int and Long round it.
    val px = this * screenDensity()
    return when (T::class) {
        Float::class -> px as T
        Double::class -> px.toDouble() as T
        // Positive results below one pixel are forced to 1, so a small non-zero size never becomes
        // 0px; 1dp at density 0.75 gives 1. Zero and negative values pass through unchanged.
        Int::class -> MathUtils.roundToInt(if (px > 0f && px < 1f) 1f else px) as T
        Long::class -> MathUtils.roundToLong(if (px > 0f && px < 1f) 1f else px) as T
        else -> throw IllegalStateException("Type not supported")
    }
}
