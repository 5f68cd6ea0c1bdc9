package app.discovery

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import app.appearance.ThemeManager
import hx.BaseBindingFragment
import delegate.ViewBindingProperty2
import delegate.getValue
import app.common.DimenUtils
import app.databinding.HomeBinding
import display.screenDensity
import tip.TipFragment
import ext.collectWithLifecycle
import app.util.getColorCompat
import fx.load
import app.util.setBackgroundSkin
import app.util.setBackgroundSkinDefault
import app.util.setTextColorSkin
import app.util.showFragment
import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.SystemSettingsManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addAppearanceSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffixWithNoFilter
import org.sytavik.wbpalmstar.uex11818.base.data.service.UserMessageService

// Later part of DiscoveryFragment: binding the click listeners, setting up the tip fragment,
// refreshing user data and applying theme colors.
// Members used here that are declared in other parts:
//   private val messageViewModel: MessageViewModel
//   private val taskViewModel: TaskViewModel
//   fun layoutViews(homeBinding: HomeBinding)
//   fun onHomeClick(view: View)
//   fun onToggleClick(homeBinding: HomeBinding, view: View)
//   fun onSearchClick(view: View)
//   fun onScanClick(view: View)
//   fun onQuestClick(view: View)
//   fun onGarreLinClick(view: View)
//   fun onProductClick(view: View)
//   fun onAnnounceClick(view: View)
//   fun onRefreshClick(homeBinding: HomeBinding, view: View)
//   fun onDiscoverDataChanged(homeBinding: HomeBinding, data)
//   fun onMissionRewardCountChanged(homeBinding: HomeBinding, count)
//   fun onMissionUnReadCountChanged(homeBinding: HomeBinding, count)
class DiscoveryFragment : BaseBindingFragment<HomeBinding>() {

    companion object

    override val binding by ViewBindingProperty2(HomeBinding::inflate)

    private fun bindClickListeners(homeBinding: HomeBinding) {
        homeBinding.homeButton.setOnClickListener { onHomeClick(it) }
        homeBinding.toggleButton.setOnClickListener { onToggleClick(homeBinding, it) }
        homeBinding.searchLayout.setOnClickListener { onSearchClick(it) }
        homeBinding.scanLayout.setOnClickListener { onScanClick(it) }
        homeBinding.questLayout.setOnClickListener { onQuestClick(it) }
        homeBinding.garreLinLayout.setOnClickListener { onGarreLinClick(it) }
        homeBinding.productLayout.setOnClickListener { onProductClick(it) }
        homeBinding.announceLayout.setOnClickListener { onAnnounceClick(it) }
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
        val fragment = TipFragment.newInstance(weather = true)
        fragment.setOnRefreshListener { onRefreshClick(homeBinding, it) }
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

}
