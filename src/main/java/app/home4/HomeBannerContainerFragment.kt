/*
 * Builds the home header: a banner, a recommendation strip with left and right arrows, a marquee
 * with an announcement icon, and a people counter, with the category fragment embedded in a
 * container. Most work runs in callbacks from the base class. onRecommendListLoaded fills
 * imageList and styles the strip, updateMoreButtons shows or hides the strip and starts or stops
 * its auto scroll, and the banner and marquee methods start or stop playback. The visibility of
 * groupMainRecommend is shared state: the strip is styled only while the group is visible, so
 * updateMoreButtons needs to show it before a list arrives.
 */
package app.home4

import androidx.core.view.isVisible
import app.common.ClickTracker
import app.common.NavigationHelper
import app.common.navigate
import app.home5.MainHomeFragment
import ext.collectWithLifecycle
import yj.defaultCommit
import delegate.ViewBindingProperty2
import delegate.getValue
import hx.BindingMode
import hx.FragmentBindingFactory
import kotlin.math.roundToInt
import display.DensityUtils
import org.sytavik.wbpalmstar.uex11818.base.data.manager.PromotionManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.ConfigOutput.ImageData
import org.sytavik.wbpalmstar.uex11818.base.view.custom.MainRecommendRvLayout
import com.fuzh.vnsx3.vnsxv3.databinding.HomeBannerContainerBinding

class HomeBannerContainerFragment : MainHomeFragment<HomeBannerContainerBinding>() {

    // 推荐列表数据来源于 onRecommendListLoaded(list)
    private val imageList = ArrayList<ImageData>()

    override fun HomeBannerContainerBinding.setupView() {
        // 推荐区域背景/标题样式
        setupRecommendContent(
            vBg = vMainRecommendBg,
            vLine = vMainRecommendTitleLine,
            tvTitle = tvRecommendTitle,
            mrlLayout = mrlMainRvRecommend
        )

        // 推荐：点击跳转
        mrlMainRvRecommend.setOnRecommendClick {
            // Items whose promotion has activity type "8" open the activity page. Any other item,
            // including one with no matching promotion, is handed to the navigation helper.
            val recommendedActivity = PromotionManager.filterRecommendedActivity(it.activityId ?: "")
            if (recommendedActivity?.activityType == "8") {
                NavigationHelper.openActivityPage(activity)
            } else {
                mrlMainRvRecommend.context?.let { context ->
                    NavigationHelper.navigate(context, it)
                }
            }
        }

        // 推荐左右按钮控制
        mrlMainRvRecommend.setOnScrollStatus { isEndReached, isStartReached ->
            this@HomeBannerContainerFragment.updateScrollArrows(
                binding = this,
                endReached = isEndReached,
                startReached = isStartReached
            )
        }
        // Sets the starting arrow state before the strip reports any scroll: the left arrow is
        // dimmed and the right arrow is active.
        updateScrollArrows(
            binding = this,
            endReached = true,
            startReached = false
        )

        // 跑马灯
        rvMarquee.setupRecyclerView()
        // 人数提示文本
        setupPeopleCounter(ivPcv, pcv)
        // 喇叭样式
        ivAnnounce.setupTitleIcon()
        // 容器样式
        container.setupContainerStyle()

        // 向左滚动
        ivRecommendScrollToLeft.setGradientBackgroundRound()
        // Each click is tracked first and then scrolls the strip, and the right arrow below works
        // the same way.
        ivRecommendScrollToLeft.setOnClickListener { view ->
            ClickTracker.track(view)
            mrlMainRvRecommend.scrollToLeft()
        }

        // 向右滚动
        ivRecommendScrollToRight.setRadiusGradientBackgroundRound()
        ivRecommendScrollToRight.setOnClickListener { view ->
            ClickTracker.track(view)
            mrlMainRvRecommend.scrollToRight()
        }

        // 分类的 fragment
        val containerId = container.id
        // The tag is the class's simple name. If a fragment with that tag already exists, for
        // example after the view is recreated, it is reused and shown instead of being added a
        // second time.
        val tag = CategoryContainerFragment::class.java.simpleName
        val fragment = childFragmentManager.findFragmentByTag(tag) as? CategoryContainerFragment
        if (fragment != null) {
            fragment.arguments = null
            childFragmentManager.defaultCommit(fragment, tag, false, null) {
                show(fragment)
            }
        } else {
            // Creates the fragment by reflection through its public no-argument constructor.
            val newFragment = CategoryContainerFragment::class.java.getConstructor().newInstance().apply {
                arguments = null
            }
            childFragmentManager.defaultCommit(newFragment, tag, false, null) {
                add(containerId, newFragment, tag)
            }
        }

        // 监听可见性，刷新皮肤颜色
        mainViewModel.visibleFlow
            .collectWithLifecycle(owner = viewLifecycleOwner) {
                // visibleFlow sends true when the page is visible, so onHiddenChanged gets the
                // inverse. Skin colours are applied again only when the page becomes visible.
                onHiddenChanged(!it)
                if (it) {
                    applySkinColors()
                }
            }
    }

    /**
     * 主页推荐更新
     */
    override suspend fun onRecommendListLoaded(list: List<ImageData>) {
        // Each load replaces the whole list rather than adding to it.
        imageList.clear()
        imageList.addAll(list)
        setupRecommendLayout()
    }

    private fun setupRecommendLayout() {
        // While the strip is hidden, the list is only stored and no styling is applied.
        if (!binding.groupMainRecommend.isVisible) {
            return
        }
        // Margins and image sizes are rounded to whole pixels, but the label height stays a float.
        // bgWidth and bgHeight are passed as they are, without conversion.
        val style = MainRecommendRvLayout.RecommendStyle(
            itemMarginStart = dpToPx(80),
            itemMarginEnd = dpToPx(60),
            imageHeight = dpToPx(44),
            imageBottomLabel = dpToPx(4),
            labelHeight = 10 * DensityUtils.density(),
            labelTextColor = "recommend_item_color",
            bgWidth = 54,
            bgHeight = 44
        )
        binding.mrlMainRvRecommend.setStyle(style, imageList)
    }

    // dp 转 px，0 到 1 之间的结果按 1 像素取整
    private fun dpToPx(dp: Int): Int {
        // Any result between 0 and 1 becomes 1 pixel, and zero stays zero. For example, 4 dp at
        // density 0.1 gives 0.4, which becomes 1 pixel instead of rounding down to 0.
        val px = dp * DensityUtils.density()
        return (if (px > 0f && px < 1f) 1f else px).roundToInt()
    }

    /**
     * 更新主页推荐左右滚动箭头
     */
    private fun updateScrollArrows(
        binding: HomeBannerContainerBinding,
        endReached: Boolean,
        startReached: Boolean
    ) {
        binding.ivRecommendScrollToLeft.apply {
            // Each arrow is fully opaque and clickable only when its flag is true, otherwise it
            // shows at 0.2 alpha. Because isEnabled is taken from alpha, the look and the
            // clickability always match.
            alpha = if (startReached) 1.0f else 0.2f
            isEnabled = alpha == 1.0f
        }
        binding.ivRecommendScrollToRight.apply {
            alpha = if (endReached) 1.0f else 0.2f
            isEnabled = alpha == 1.0f
        }
    }

    /**
     * 更新皮肤颜色
     */
    private fun applySkinColors() {
        // Each colour key gets the current skin suffix before it is resolved.
        binding.vMainRecommendBg.setGradientBackground(addSkinColorSuffix("recommend_item_bg_color"))
        binding.ivMainRecommend.updateSkinMainRecommendForeground()
        binding.vMainRecommendTitleLine.setHorizontalGradientBackground(
            startColorPath = addSkinColorSuffix("recommend_item_bg_color_80"),
            endColorPath = addSkinColorSuffix("recommend_item_bg_color_32")
        )
        binding.tvRecommendTitle.updateSkinMainRecommendTitle()
    }

    override fun onBannerDataLoaded() {
        binding.clBanner.setupCardViewStyle()
        binding.xBanner.setupBanner()
    }

    override fun resumeBanner() {
        binding.xBanner.startAutoPlay()
    }

    override fun pauseBanner() {
        binding.xBanner.stopAutoPlay()
    }

    override fun startAutoScroll() {
        binding.mrlMainRvRecommend.startAutoScroll()
    }

    override fun showMarquee() {
        binding.rvMarquee.startMarquee()
    }

    override fun stopAutoScroll() {
        binding.mrlMainRvRecommend.stopAutoScroll()
    }

    override fun hideMarquee() {
        binding.rvMarquee.stopMarquee()
    }

    override fun setLoggedInState(isLoggedIn: Boolean) {
        // The marquee and the announcement icon show only for logged-in users.
        binding.rvMarquee.isVisible = isLoggedIn
        binding.ivAnnounce.isVisible = isLoggedIn
    }

    override fun updateMoreButtons(hasBanner: Boolean, isLoggedIn: Boolean) {
        binding.groupMainRecommend.isVisible = hasBanner
        if (hasBanner) {
            // The arrows appear only for logged-in users, and they are reset to the same starting
            // state used in setupView.
            binding.ivRecommendScrollToLeft.isVisible = isLoggedIn
            binding.ivRecommendScrollToRight.isVisible = isLoggedIn
            updateScrollArrows(binding, endReached = true, startReached = false)
        }
        // This check now matches hasBanner. Auto scroll starts only when the strip is shown and
        // its content can scroll, and it is stopped whenever the strip is hidden.
        if (binding.groupMainRecommend.isVisible) {
            if (binding.mrlMainRvRecommend.isScrollable()) {
                startAutoScroll()
            }
        } else {
            stopAutoScroll()
        }
    }

    override fun onLoadMore() {
        binding.mrlMainRvRecommend.loadMore()
    }

    override val binding: HomeBannerContainerBinding by ViewBindingProperty2 {
        FragmentBindingFactory.create(
            this,
            HomeBannerContainerBinding::class.java,
            null,
            false,
            BindingMode.INFLATE
        )
    }

}
