package app.discovery

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.os.Bundle
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.account.AppViewModelFactory
import app.account.MessageViewModel
import app.account.TaskViewModel
import app.base.BaseActivity
import app.common.ClickTracker
import app.common.NavigationHelper
import delegate.ViewModelDelegate
import delegate.viewBinding
import hx.BindingMode
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.DiscoverOutput
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.NavPage
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity.HomeFirstLevelMenuCategory

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import app.appearance.ThemeManager
import hx.BaseBindingFragment
import delegate.getValue
import app.common.DimenUtils
import app.databinding.HomeBinding
import display.screenDensity
import tip.TipFragment
import ext.collectWithLifecycle
import ext.getColorByName as getColorCompat
import fx.load
import ext.setSkinBackground as setBackgroundSkin
import ext.setSkinBackground as setBackgroundSkinDefault
import extensions.setTextColorByName as setTextColorSkin
import yj.FragmentUtils.defaultCommit as showFragment
import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.SystemSettingsManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addAppearanceSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffixWithNoFilter
import org.sytavik.wbpalmstar.uex11818.base.data.service.UserMessageService

class DiscoveryFragment : BaseBindingFragment<HomeBinding>() {

    private val messageViewModel by viewModelProvider<MessageViewModel>()
    private val taskViewModel by viewModelProvider<TaskViewModel>()

    override val binding: HomeBinding by viewBinding(BindingMode.INFLATE)

    private fun HomeBinding.bindView(savedInstanceState: Bundle?) {
        runInProgressGlow()
        fetchDiscoverNewsList()
    }


    private fun bindClickListeners(homeBinding: HomeBinding) {
        homeBinding.homeButton.setOnClickListener { onHomeClick(this, it) }
        homeBinding.toggleButton.setOnClickListener { onToggleClick(homeBinding, it) }
        homeBinding.searchLayout.setOnClickListener { onSearchClick(this, it) }
        homeBinding.scanLayout.setOnClickListener { onScanClick(this, it) }
        homeBinding.questLayout.setOnClickListener { onQuestClick(this, it) }
        homeBinding.garreLinLayout.setOnClickListener { onGarreLinClick(this, it) }
        homeBinding.productLayout.setOnClickListener { onProductClick(this, it) }
        homeBinding.announceLayout.setOnClickListener { onAnnounceClick(this, it) }
        // Collection is scoped to viewLifecycleOwner rather than the fragment, since each callback
        // holds this view's homeBinding.
        UserMessageService.discoverDataFlow.collectWithLifecycle(viewLifecycleOwner) {
            onDiscoverDataChanged(homeBinding, it)
        }
        UserMessageService.missionRewardCountFlow.collectWithLifecycle(viewLifecycleOwner) {
            onMissionRewardCountChanged(homeBinding, it)
        }
        UserMessageService.missionUnReadCountFlow.collectWithLifecycle(viewLifecycleOwner) {
            onMissionUnReadCountChanged(homeBinding, it)
        }
    }

    private fun setupFragment(homeBinding: HomeBinding) {
        val stateLayoutId = homeBinding.tipContainer.id
        val svFragmentTag = TipFragment::class.java.simpleName
        val fragment = TipFragment.newInstance()
        fragment.setOnCloseListener { onRefreshClick(homeBinding, it) }
        // The tag is the TipFragment class name, and the fragment goes into tipContainer inside
        // the child fragment manager.
        showFragment(childFragmentManager, fragment, svFragmentTag, false, null) {
            add(stateLayoutId, fragment, svFragmentTag)
        }
        // The content is forced to the full screen width in pixels.
        homeBinding.contentLayout.layoutParams.width = DimenUtils.getScreenWidth()
    }

    /**
     * layoutViews runs first because the flow callbacks registered in bindClickListeners write to
     * those views and may fire as soon as collection starts.
     */
    override fun HomeBinding.setupView() {
        bindView(null)
        layoutViews(this)
        setupFragment(this)
        bindClickListeners(this)
    }

    /**
     * Both refreshes are skipped entirely for a signed-out user.
     */
    private fun refreshUserData(){
        if(LoginManager.isUserLogin()){
            messageViewModel.refreshActivityCount()
            taskViewModel.refreshTasks()
        }
    }

    private fun applyThemeColors(homeBinding: HomeBinding) {
        // This is a function, not a stored value, so every branch re-reads
        // ThemeManager.currentTheme(); only the "ph" prefix selects the skinned resources.
        fun isSkinApparent() = ThemeManager.currentTheme() == "ph"
        // A null color from getColorCompat falls back to 0, which is fully transparent.
        homeBinding.backgroundView.setBackgroundColor((if (isSkinApparent()) homeBinding.backgroundView.context.getColorCompat(addSkinColorSuffix(addAppearanceSuffix("ph_menu_bottom_bg"))) else Color.parseColor("#EDF0FA")) ?: 0)
        if (isSkinApparent()) {
            homeBinding.topSkinBar.setBackgroundSkin(addSkinColorSuffix(addAppearanceSuffix("ph_theme_skin_design_1")))
        } else {
            homeBinding.topSkinBar.setBackgroundSkinDefault(addSkinColorSuffix("skin_bar"))
        }
        if (isSkinApparent()) {
            homeBinding.bottomSkinBar.setBackgroundSkin(addSkinColorSuffix(addAppearanceSuffix("ph_theme_skin_design_1")))
        } else {
            homeBinding.bottomSkinBar.setBackgroundSkinDefault(addSkinColorSuffix("skin_bar"))
        }
        // Without the "ph" skin the name is built from the skin style, e.g. style "Blue" gives
        // "bg_banner_blue".
        homeBinding.bannerImage.load(OnlineResourceManager.staticDiscovery(if (isSkinApparent()) addSkinColorSuffixWithNoFilter(addAppearanceSuffix("bg_banner")) else "bg_banner_${SystemSettingsManager.getSkinStyle().lowercase()}"))
        homeBinding.giftImage.load(OnlineResourceManager.staticDiscovery(if (isSkinApparent()) addSkinColorSuffixWithNoFilter("ic_gift") else "ic_gift_${SystemSettingsManager.getSkinStyle().lowercase()}"))

        // Title and subtitle colors stay fixed whichever skin is active.
        homeBinding.titleText.setTextColor(Color.parseColor("#395787"))
        homeBinding.subtitleText.setTextColor(Color.parseColor("#647094"))
        // Each tile gets its own GradientDrawable, so the tiles never share one background
        // instance.
        homeBinding.searchLayout.background = GradientDrawable().apply {
            // The 8 dp radius is converted to pixels, e.g. 8 × 3.0 density = 24 px.
            cornerRadius = 8 * screenDensity()
            setColor(if (isSkinApparent()) homeBinding.searchLayout.context.getColorCompat(addSkinColorSuffix(addAppearanceSuffix("ph_blue_tab_bg"))) ?: 0 else Color.WHITE)
        }
        if (isSkinApparent()) {
            homeBinding.searchText.setTextColorSkin(addAppearanceSuffix("ph_primary_text"))
        } else {
            homeBinding.searchText.setTextColor(Color.parseColor("#2B2B2B"))
        }
        homeBinding.scanLayout.background = GradientDrawable().apply {
            cornerRadius = 8 * screenDensity()
            setColor(if (isSkinApparent()) homeBinding.scanLayout.context.getColorCompat(addSkinColorSuffix(addAppearanceSuffix("ph_blue_tab_bg"))) ?: 0 else Color.WHITE)
        }
        if (isSkinApparent()) {
            homeBinding.scanText.setTextColorSkin(addAppearanceSuffix("ph_primary_text"))
        } else {
            homeBinding.scanText.setTextColor(Color.parseColor("#2B2B2B"))
        }
        homeBinding.questLayout.background = GradientDrawable().apply {
            cornerRadius = 8 * screenDensity()
            setColor(if (isSkinApparent()) homeBinding.questLayout.context.getColorCompat(addSkinColorSuffix(addAppearanceSuffix("ph_blue_tab_bg"))) ?: 0 else Color.WHITE)
        }
        if (isSkinApparent()) {
            homeBinding.questText.setTextColorSkin(addAppearanceSuffix("ph_primary_text"))
        } else {
            homeBinding.questText.setTextColor(Color.parseColor("#2B2B2B"))
        }
        homeBinding.garreLinLayout.background = GradientDrawable().apply {
            cornerRadius = 8 * screenDensity()
            setColor(if (isSkinApparent()) homeBinding.garreLinLayout.context.getColorCompat(addSkinColorSuffix(addAppearanceSuffix("ph_blue_tab_bg"))) ?: 0 else Color.WHITE)
        }
        if (isSkinApparent()) {
            homeBinding.garreLinText.setTextColorSkin(addAppearanceSuffix("ph_primary_text"))
        } else {
            homeBinding.garreLinText.setTextColor(Color.parseColor("#2B2B2B"))
        }
        homeBinding.productLayout.background = GradientDrawable().apply {
            cornerRadius = 8 * screenDensity()
            setColor(if (isSkinApparent()) homeBinding.productLayout.context.getColorCompat(addSkinColorSuffix(addAppearanceSuffix("ph_blue_tab_bg"))) ?: 0 else Color.WHITE)
        }
        if (isSkinApparent()) {
            homeBinding.productText.setTextColorSkin(addAppearanceSuffix("ph_primary_text"))
        } else {
            homeBinding.productText.setTextColor(Color.parseColor("#2B2B2B"))
        }
        homeBinding.announceLayout.background = GradientDrawable().apply {
            cornerRadius = 8 * screenDensity()
            setColor(if (isSkinApparent()) homeBinding.announceLayout.context.getColorCompat(addSkinColorSuffix(addAppearanceSuffix("ph_blue_tab_bg"))) ?: 0 else Color.WHITE)
        }
        if (isSkinApparent()) {
            homeBinding.announceText.setTextColorSkin(addAppearanceSuffix("ph_primary_text"))
        } else {
            homeBinding.announceText.setTextColor(Color.parseColor("#2B2B2B"))
        }
    }

    /**
     * Showing a fragment again through hide and show does not run onStart, so user data is also
     * refreshed here when it becomes visible.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if(!hidden){
            refreshUserData()
        }
    }

    /**
     * Runs on every resume, so a skin change made on another screen is picked up on return.
     */
    override fun onResume() {
        super.onResume()
        applyThemeColors(binding)
    }

    /**
     * Covers the first display and returns from the background; onHiddenChanged covers hide and
     * show within the same host.
     */
    override fun onStart() {
        super.onStart()
        refreshUserData()
    }

    // The entries' badges and the page's own loading.

    private fun layoutViews(homeBinding: HomeBinding) {
        homeBinding.questBadge.isVisible = false
        homeBinding.announceBadge.isVisible = false
        homeBinding.garreLinBadge.isVisible = false
    }

    /** The counts of the last discover request: unread announcements and free spins left. */
    private fun onDiscoverDataChanged(homeBinding: HomeBinding, data: DiscoverOutput.Data?) {
        homeBinding.announceBadge.showCount(data?.noticeCount ?: 0)
        homeBinding.garreLinBadge.showCount(data?.freeSpinCount ?: 0)
    }

    /** Missions with a reward to claim; with none, the missions' unread updates show a dot. */
    private fun onMissionRewardCountChanged(homeBinding: HomeBinding, count: Int) {
        homeBinding.questBadge.showCount(count)
    }

    private fun onMissionUnReadCountChanged(homeBinding: HomeBinding, count: Int) {
        if (UserMessageService.missionRewardCountFlow.value == 0) homeBinding.questBadge.showCount(count)
    }

    private fun TextView.showCount(count: Int) {
        isVisible = count > 0
        text = if (count > 99) "99+" else count.toString()
    }

    /** The gift image pulses while the page shows. */
    private fun runInProgressGlow() {
        ObjectAnimator.ofFloat(binding.giftImage, "alpha", 1f, 0.5f).apply {
            duration = 800
            repeatMode = ValueAnimator.REVERSE
            repeatCount = ValueAnimator.INFINITE
        }.start()
    }

    /** The entries' counts, asked for when the page is made. */
    private fun fetchDiscoverNewsList() {
        refreshUserData()
    }

    private inline fun <reified T : ViewModel> viewModelProvider() = ViewModelDelegate { _: Fragment ->
        ViewModelProvider(requireActivity(), AppViewModelFactory.getInstance())[T::class.java]
    }

    companion object {
        // 首页
        fun onHomeClick(fragment: DiscoveryFragment, v: View) {
            // Tracking runs before any branching, so every tap is recorded whichever path follows.
            ClickTracker.track(v)
            // A missing arguments bundle or a missing "is_from_bottom_nav" key both count as
            // false, so the tap falls through to the host Activity branch.
            val isFromBottomNav = fragment.arguments?.getBoolean("is_from_bottom_nav") ?: false
            if (isFromBottomNav) {
                // 如果是从底部导航栏进来的，跳转到主页面的首页tab
                NavigationHelper.navigate(fragment.context, NavPage.Main.Home(HomeFirstLevelMenuCategory.Main.HOME(true)))
            } else {
                // 其他情况：交给当前 Activity 处理
                fragment.requireActivity().let {
                    // Only a BaseActivity host has its task finished and its stack cleared; with
                    // any other host this tap does nothing beyond the click tracking.
                    if (it is BaseActivity) {
                        it.finish()
                    }
                }
            }
        }

        // 侧边栏开关
        fun onToggleClick(binding: HomeBinding, v: View) {
            ClickTracker.track(v)
            // The same button calls closeDrawers or openDrawer, depending on what isDrawerOpen returns for itemGlow.
            if (binding.toggle.isDrawerOpen(binding.itemGlow)) {
                binding.toggle.closeDrawers()
            } else {
                binding.toggle.openDrawer(binding.itemGlow)
            }
        }

        // 搜索
        fun onSearchClick(fragment: DiscoveryFragment, v: View) {
            ClickTracker.track(v)
            NavigationHelper.openSearch(fragment.context)
        }

        // 扫描
        fun onScanClick(fragment: DiscoveryFragment, v: View) {
            ClickTracker.track(v)
            NavigationHelper.openScan(fragment.context)
        }

        // 任务
        fun onQuestClick(fragment: DiscoveryFragment, v: View) {
            ClickTracker.track(v)
            NavigationHelper.navigate(fragment.context, NavPage.Others.Quest)
        }

        // 免费旋转
        fun onGarreLinClick(fragment: DiscoveryFragment, v: View) {
            ClickTracker.track(v)
            // A logged-out user is sent to login, and the free spin page is not opened on this
            // tap.
            if (!LoginManager.isUserLogin()) {
                NavigationHelper.openLogin(fragment.context)
            } else {
                NavigationHelper.navigate(fragment.context, NavPage.Others.GarreLin)
            }
        }

        // 产品
        fun onProductClick(fragment: DiscoveryFragment, v: View) {
            ClickTracker.track(v)
            NavigationHelper.navigate(fragment.context, NavPage.Others.Product)
        }

        // 公告
        fun onAnnounceClick(fragment: DiscoveryFragment, v: View) {
            ClickTracker.track(v)
            // Same login gate as free spin: a logged-out user sees login, not the announcements
            // page.
            if (!LoginManager.isUserLogin()) {
                NavigationHelper.openLogin(fragment.context)
            } else {
                NavigationHelper.navigate(fragment.context, NavPage.Others.Announce)
            }
        }

        // 关闭侧边栏
        fun onRefreshClick(binding: HomeBinding, v: View) = binding.toggle.closeDrawers()
    }
}
