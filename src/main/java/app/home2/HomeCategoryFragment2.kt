/*
 * Runs the home category screen: a category list beside a ViewPager2 of detail pages, with a strip
 * of social link buttons above them. Inset, lock and first-load values from the shared
 * HomeViewModel flows, together with vertical drag state from a touch listener on the pager's
 * inner RecyclerView, all go through updateUi. updateUi turns these into whether the user may
 * swipe between pages, whether the footer shows, and the drag offset sent back to the view model.
 * Heights of the pager and category list are recomputed each time the jackpot banner notify flow
 * emits.
 */
package app.home2

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.home5.HomeCategoryFragment
import hx.BindingMode
import app.appearance.AppConfig
import com.fuzh.vnsx3.vnsxv3.databinding.FragmentHomeVnsxv3CategoryContainerBinding
import delegate.ViewBindingProperty
import delegate.getValue
import display.DensityUtils
import fx.IoDispatcher
import ext.collectWithLifecycle as collectFlow
import ss.getStatusBarHeight
import ext.setSize
import ext.setMargins as setViewMargins
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import link.LinkIcon
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import lanbezo.zywx.wbpalmstar.uex11818.data.manager.DzBannerManager as JackpotBannerManager
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity.HomeFirstLevelMenuCategory
import app.common.CarouselSize
import app.common.DimenUtils
import app.common.JumpUtil
import app.account.AppViewModelFactory
import app.account.HomeViewModel

class HomeCategoryFragment2 : HomeCategoryFragment<FragmentHomeVnsxv3CategoryContainerBinding>(){

    /**
     * Set from refreshFlow, and true only while the view model's category is HOT or HOME; it is
     * read at the next updateUi call.
     */
    private var hasItems = false
    /**
     * True only when the top and bottom insets from pagingFlow add up to zero.
     */
    private var canScroll = false
    private var locked = false
    /**
     * Running drag offset. It is null between gestures and clamped to the range -topInset..0
     * during a move.
     */
    private var savedOffset: Int? = null
    private var topInset: Int = 0
    private var bottomInset: Int = 0
    private var scrollingDown = false
    private var scrollingUp = false
    private var selectedPosition: Int = 0

    /**
     * Inflated through HomeBindingFactory. The same binding backs every pager and list access
     * below.
     */
    override val binding by ViewBindingProperty<HomeCategoryFragment2, FragmentHomeVnsxv3CategoryContainerBinding>(
        HomeBindingFactory(
            this,
            mode = BindingMode.INFLATE
        )
    )
    /**
     * Scoped to the activity by HomeMenuViewModelFactory, so this fragment reads and writes the
     * same HomeViewModel as its siblings.
     */
    private val homeMenuViewModel by ViewBindingProperty<HomeCategoryFragment2, HomeViewModel>(
        HomeMenuViewModelFactory(
            this,
            AppViewModelFactory.getInstance()
        )
    )

    private var firstLoad: Boolean = true

    override fun getPageCount(): Int {
        // Reports the pager's offscreen page limit, and setPageCount writes the same property.
        return binding.vpHomeDetail.offscreenPageLimit
    }

    override fun getHomeIndex(): Int {
        return binding.vpHomeDetail.currentItem
    }

    override fun onPageSelected(index: Int, notifyPage: Boolean) {
        // Stored so updateUi can show the footer when the last category is selected.
        selectedPosition = index
        val rvCategory = binding.rvCategory
        // Posted so the smooth scroll runs after any pending layout of the category list.
        rvCategory.post {
            scrollToPosition(rvCategory, index)
        }
    }

    override fun setPageCount(i: Int) {
        binding.vpHomeDetail.offscreenPageLimit = i
    }

    override fun switchPage(it: Int) {
        // The 100 ms delay runs inside lifecycleScope, so a page switch still pending when the
        // lifecycle is destroyed is cancelled.
        lifecycleScope.launch(Dispatchers.Main + IoDispatcher) {
            delay(100)
            binding.vpHomeDetail.setCurrentItem(it)
        }
    }

    override fun onDataLoaded() {
        (binding.vpHomeDetail.getChildAt(0) as? RecyclerView)?.stopScroll()
    }

    @Suppress("ClickableViewAccessibility")
    fun setupTouchListener(binding: FragmentHomeVnsxv3CategoryContainerBinding) {
        // If the first child is not a RecyclerView, no drag tracking is installed.
        val rvMenu = binding.vpHomeDetail.getChildAt(0) as? RecyclerView ?: return
        rvMenu.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
        // Mutable holders captured by the listener, so the start and last Y values persist across
        // touch events of one gesture.
        val startY = Ref.ObjectRef<Float?>()
        val lastY = Ref.ObjectRef<Float?>()
        rvMenu.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    startY.element = event.y
                    lastY.element = event.y

                    // Each gesture starts from the current bottom inset, and the first move clamps
                    // it into -topInset..0.
                    savedOffset = bottomInset
                }

                MotionEvent.ACTION_MOVE -> {
                    if (savedOffset == null) {
                        savedOffset = bottomInset
                    }
                    var isRefresh = false
                    if (lastY.element != null) {
                        // Any exception from the non-null assertions is swallowed, leaving
                        // savedOffset unchanged for that event.
                        runCatching {
                            val dy = event.y - lastY.element!!
                            scrollingUp = dy < 0f
                            scrollingDown = dy > 0f

                            // Only a downward step of more than 10 px since lastY counts. lastY
                            // advances only then, so smaller steps add up until they pass the
                            // threshold. Example: moves of 6 px and then 7 px give a dy of 13 on
                            // the second event.
                            isRefresh = dy > 10f

                            if (isRefresh) {
                                lastY.element = event.y
                            }

                            if (scrollingUp && isRefresh) {
                                // 向上滑动
                                savedOffset = (savedOffset!! + (lastY.element!! - startY.element!!).toInt())
                            }
                            if (scrollingDown && isRefresh) {
                                // 向下滑动
                                savedOffset =
                                    (savedOffset!! + dy.toInt())
                            }
                            if (savedOffset!! > 0) {
                                savedOffset = 0
                            }
                            // Example: with topInset 200, an offset of -230 becomes -200.
                            if (savedOffset!! < -topInset) {
                                savedOffset = -topInset
                            }
                        }
                    } else {
                        // First move without a recorded Y, which happens after ACTION_UP or CANCEL
                        // cleared it, seeds both start and last Y.
                        lastY.element = event.y
                        startY.element = lastY.element
                    }
                    updateUi()
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    // 重置状态
                    startY.element = null
                    lastY.element = null
                    scrollingDown = false
                    scrollingUp = false
                    // Cleared so updateUi stops sending offsets once the finger lifts.
                    savedOffset = null
                }
            }
            // Returning false leaves the RecyclerView to handle the touch itself; this listener
            // only observes it.
            return@setOnTouchListener false
        }
    }

    override fun FragmentHomeVnsxv3CategoryContainerBinding.setupView() {
        binding.root.setScrollable(false)
        JackpotBannerManager.notifyFlow.collectFlow(viewLifecycleOwner) {
            // Carousel height in dp: SMALL 160, MEDIUM 134, LARGE 108, any other value 160.
            val height = dpToPx(
                when (AppConfigManager.h5CarouselSize) {
                    CarouselSize.SMALL.value -> 160
                    CarouselSize.MEDIUM.value -> 134
                    CarouselSize.LARGE.value -> 108
                    else -> 160
                }
            )
            // New layout: base − 60dp − 76dp when jackpot banner data exist − 4dp − topMargin.
            // Example at density 2 with base 2000, no banner data and no margin: 2000 − 120 − 8 =
            // 1872 px. The old layout subtracts the carousel height in place of the banner term.
            val bannerSize =
                if (AppConfig.isNewLayoutEnabled) {
                    (activity?.getStatusBarHeight() ?: DimenUtils.statusBarHeight()) - (dpToPx(48) + dpToPx(12)) - (if (JackpotBannerManager.showData.isNotEmpty()) dpToPx(72) + dpToPx(4) else 0) - dpToPx(4) - (AppConfig.topMargin
                        ?: 0)
                } else {
                    (activity?.getStatusBarHeight() ?: DimenUtils.statusBarHeight()) - (dpToPx(48) + height + dpToPx(12)) - dpToPx(4) - (AppConfig.topMargin
                        ?: 0)
                }
            binding.vpHomeDetail.setSize(height = bannerSize)
            // The category list is kept 15dp taller than the pager.
            binding.rvCategory.setSize(height = bannerSize + dpToPx(15))
        }
        binding.rvMenu.setSize(height = dpToPx(17))
        binding.rvMenu.setViewMargins(top = dpToPx(195))
        binding.rvMenu.adapter = CategoryAdapter {
            openUrl(it)
        }.apply {
            // Links are added in the order Telegram, TikTok, Facebook, and only when set and
            // non-empty, so the `?: ""` fallbacks never apply. Tapping one opens its URL.
            setData(buildList {
                if (!AppConfigManager.appConfig.telegramLink.isNullOrEmpty()) {
                    add(
                        LinkEntity(
                            LinkIcon.TELEGRAM,
                            AppConfigManager.appConfig.telegramLink ?: ""
                        )
                    )
                }
                if (!AppConfigManager.appConfig.tiktokLink.isNullOrEmpty()) {
                    add(
                        LinkEntity(
                            LinkIcon.TIKTOK,
                            AppConfigManager.appConfig.tiktokLink ?: ""
                        )
                    )
                }
                if (!AppConfigManager.appConfig.facebookLink.isNullOrEmpty()) {
                    add(
                        LinkEntity(
                            LinkIcon.FACEBOOK,
                            AppConfigManager.appConfig.facebookLink ?: ""
                        )
                    )
                }
            })
        }

        binding.rvCategory.setupRecyclerView()
        binding.vpHomeDetail.setupViewPager()
        setupTouchListener(binding)
        observeLayout(binding)

        observeMenuPairs()
    }

    fun observeLayout(binding: FragmentHomeVnsxv3CategoryContainerBinding) {
        // 监听新的 UI 状态对
        homeMenuViewModel.pagingFlow.collectFlow(viewLifecycleOwner) { (top, bottom) ->
            this.topInset = top
            this.bottomInset = bottom
            binding.rvCategory.setPadding(0, 0, 0, top + bottom)
            canScroll = ((top + bottom) == 0)
            updateUi()
        }
        homeMenuViewModel.refreshFlow.collectFlow(viewLifecycleOwner) {
            val category = homeMenuViewModel.homeCategory
            // The emitted value is ignored; the current category is read from the view model.
            hasItems =
                (category is HomeFirstLevelMenuCategory.GameMenu.HOT ||
                        category is HomeFirstLevelMenuCategory.Main.HOME)
        }
    }

    private fun observeMenuPairs() {
        // 监听菜单状态 Pair
        homeMenuViewModel.sortStateFlow.collectFlow(viewLifecycleOwner) { (isLimitReached, isFirstLoad) ->
            locked = isLimitReached
            firstLoad = isFirstLoad
            updateUi()
        }
    }

    fun getBinding12() = binding

    private fun updateUi() {
        // Evaluates as (!locked && (hasItems && canScroll && no drag || !hasItems)) || (!firstLoad
        // && canScroll && !scrollingDown). Example: locked, not first load, canScroll and no
        // downward drag still enables swiping through the second clause.
        binding.vpHomeDetail.isUserInputEnabled =
            !locked && (hasItems && canScroll && !scrollingUp && !scrollingDown || !hasItems) || (!firstLoad && canScroll && !scrollingDown)
        if (binding.vpHomeDetail.isUserInputEnabled) {
            // An empty adapter gives -1, which no selected position matches, so the footer stays
            // hidden.
            if ((binding.rvCategory.adapter?.itemCount ?: 0) - 1 == selectedPosition) {
                binding.footer.visibility = View.VISIBLE
            } else {
                binding.footer.visibility = View.GONE
            }
        } else {
            binding.footer.visibility = View.GONE
        }
        // The offset goes to the view model only while swiping is disabled during a downward drag
        // on a HOT or HOME category.
        if (!binding.vpHomeDetail.isUserInputEnabled && hasItems && scrollingDown && (canScroll || savedOffset != null)) {
            val offset = savedOffset ?: return
            homeMenuViewModel.setHomeCategory(offset.toInt())
        }
    }

    private fun scrollToPosition(rvCategory: RecyclerView, position: Int) {
        rvCategory.smoothScrollToPosition(position)
    }

    private fun openUrl(url: String) {
        JumpUtil.openUrl(requireContext(), url)
    }

    // dp 转 px，结果在 (0, 1) 之间时至少取 1
    private fun dpToPx(dp: Int): Int {
        // Example: density 1.5 and 17dp give 25.5, which rounds to 26; 0dp stays 0.
        val px = dp * DensityUtils.density()
        return (if (px > 0f && px < 1f) 1f else px).roundToInt()
    }
}
