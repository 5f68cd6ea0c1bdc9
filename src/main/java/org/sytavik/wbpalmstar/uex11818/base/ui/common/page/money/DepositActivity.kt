/*
 * Shows the deposit screen: a toolbar, a side menu holding TipFragment, a tab bar and one
 * container that holds either a fiat or an on-chain deposit page. onCreate builds the layout,
 * commits FiatDepositFragment as the default page, starts collecting
 * financeViewModel.rechargeConfigFlow and then asks for the recharge config. A successful config
 * is stored in MoneyManager.rechargeConfig and decides which tabs exist. Each tab's DepositChannel
 * tag decides which fragment replaces the container. A refresh signal from UserMessageService
 * restarts the whole activity.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.common.page.money

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.appearance.ThemeManager
import app.base.BaseActivity
import com.google.android.material.tabs.TabLayout
import fx.IoDispatcher
import ext.collectWithLifecycle as collectFlow
import yj.defaultCommit
import ext.getColorByName as getColorId
import extensions.getResourceId
import extensions.setTabTextSize
import ext.setSkinBackground as setViewBackground
import ext.setHeight as updateHeight
import extensions.updateWidth
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.AppLogger
import org.sytavik.wbpalmstar.uex11818.base.R
import org.sytavik.wbpalmstar.uex11818.base.data.manager.MoneyManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addAppearanceSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.GameMenuRefreshEvent
import org.greenrobot.eventbus.EventBus
import app.common.DimenUtils
import androidx.drawerlayout.widget.DrawerLayout
import android.view.View
import tip.TipFragment
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.RechargeConfigOutput
import org.sytavik.wbpalmstar.uex11818.base.data.service.UserMessageService
import org.sytavik.wbpalmstar.uex11818.base.databinding.ActivityDepositBinding
import org.sytavik.wbpalmstar.uex11818.base.databinding.TabItemDepositBinding
import org.sytavik.wbpalmstar.uex11818.base.model.data.AppearanceStyle
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import org.sytavik.wbpalmstar.uex11818.base.ui.common.page.money.fragment.BaseDepositFragment
import org.sytavik.wbpalmstar.uex11818.base.ui.common.page.money.fragment.ChainDepositFragment
import org.sytavik.wbpalmstar.uex11818.base.ui.common.page.money.fragment.DepositOptionFragment
import org.sytavik.wbpalmstar.uex11818.base.ui.common.page.money.fragment.FiatDepositFragment
import app.account.AppViewModelFactory
import app.account.MoneyViewModel as FinanceViewModel
import delegate.ViewBindingProperty as ActivityProperty
import delegate.getValue
import app.recharge.OnChainDepositFragment
import display.density as getScreenDensity
import hx.BindingMethod
import hx.createViewBinding

/**
 * Hosts the deposit fragments and receives their callbacks, such as showDepositContainer and
 * notifyChannelChanged.
 */
class DepositActivity : BaseActivity(),
    FiatDepositFragment.Listener,
    OnChainDepositFragment.DepositListener,
    BaseDepositFragment.ChannelListener,
    DepositOptionFragment.Listener,
    ChainDepositFragment.Listener {

    /**
     * Built by createViewBinding with BindingMethod.INFLATE inside an ActivityProperty delegate;
     * onCreate passes its root to setContentView before any other view is touched.
     */
    private val binding: ActivityDepositBinding by BindingMethod.INFLATE.let { method ->
        ActivityProperty { createViewBinding(this, ActivityDepositBinding::class.java, method) }
    }
    /**
     * Obtained from ViewModelProvider with the shared AppViewModelFactory instance, so the
     * activity's ViewModelStore keeps the same model across configuration changes.
     */
    private val financeViewModel: FinanceViewModel by AppViewModelFactory.getInstance().let { factory ->
        ActivityProperty { ViewModelProvider(this, factory).get(FinanceViewModel::class.java) }
    }

    /**
     * Set as each tab's tag in updateTabsVisibility and read back in onTabSelected to pick the
     * page.
     */
    enum class DepositChannel {
        FIAT, ON_CHAIN
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        setupToolbar()
        setupLayout(binding)
        observeRechargeRefresh()

        // Called last, after setupLayout has set up the collector of rechargeConfigFlow, so its
        // Loading, Success or Error results are handled by loadRechargeConfig.
        financeViewModel.fetchRechargeConfig()
    }

    private fun observeRechargeRefresh() {
        // Each emission finishes this instance and starts a fresh one of the same class, which
        // runs onCreate and fetches the config again; the new intent carries no extras.
        UserMessageService.rechCfgRefreshFlow.collectFlow(this) {
            Log.d("後台充值更新", "後台充值更新")
            // 收到後台充值配置更新時，用關閉再開啟的方式重啟 activity
            finish()
            val intent = Intent(this, javaClass)
            startActivity(intent)
        }
    }

    override fun applySkin(skinStyle: String) {
        super.applySkin(skinStyle)
        val tabLayout = binding.depositTabLayout
        val indicatorRes = if (ThemeManager.currentTheme().equals("ph")) {
            getColorId(addSkinColorSuffix(addAppearanceSuffix("ph_theme_skin_design_3")))
        } else {
            getColorId(addSkinColorSuffix("deposit_indicator"))
        }

        // Either branch may yield null from getColorId, in which case 0 is passed as the indicator
        // color.
        tabLayout.setSelectedTabIndicatorColor(indicatorRes ?: 0)
    }

    override fun showDepositContainer(show: Boolean) {
        setDepositContainerVisible(binding, show)
    }

    private fun setupLayout(binding: ActivityDepositBinding) {

        // dp 換算成 px，大於 0 且不足 1 時取 1
        val tabLayoutSize = 44 * getScreenDensity()
        // With density 2.75, 44 dp gives 121 px; a result of 0.4 would become 1 rather than round
        // to 0.
        binding.depositTabLayout.setTabTextSize(
            height = (if (tabLayoutSize > 0f && tabLayoutSize < 1f) 1f else tabLayoutSize).roundToInt()
        )

        // The icon is square, 120 dp each way, so density 2.75 gives 330 by 330 px.
        val imageSize = 120f
        val imageWidth = getScreenDensity() * imageSize
        binding.ivIcon.updateWidth((if (imageWidth > 0f && imageWidth < 1f) 1f else imageWidth).roundToInt())
        val imageHeight = imageSize * getScreenDensity()
        binding.ivIcon.updateHeight((if (imageHeight > 0f && imageHeight < 1f) 1f else imageHeight).roundToInt())

        // The "ph" theme takes skin-named backgrounds and, in night appearance, fixed night tab
        // text colors; any other theme gives the root and the tab bar the same fixed color.
        if (ThemeManager.currentTheme().equals("ph")) {
            binding.root.setViewBackground(
                addSkinColorSuffix(
                    addAppearanceSuffix("ph_theme_skin_design_2")
                )
            )
            binding.vTabDivider.setViewBackground(addAppearanceSuffix("ph_all_area_divider"))

            if (ThemeManager.appearanceStyle() == AppearanceStyle.NIGHT) {
                binding.depositTabLayout.setTabTextColors(
                    ContextCompat.getColor(this, R.color.ph_newNight_theme_skin_design_1),
                    ContextCompat.getColor(this, R.color.ph_newNight_theme_skin_design_2)
                )
            }
        } else {
            binding.root.setBackgroundColor(
                binding.root.context.getColor(R.color.colorF4F1F1)
            )
            binding.depositTabLayout.setBackgroundColor(
                binding.root.context.getColor(R.color.colorF4F1F1)
            )
        }

        // Both calls must get the same drawer and nav view: the menu button opens nav, and the
        // TipFragment inside nav closes the drawer.
        setupDrawer(R.string.deposit, binding.drawerLayout, binding.navRight)
        setupNavigation(binding.drawerLayout, binding.navRight)

        // setupTabs commits the fiat page before loadRechargeConfig begins collecting, so the
        // container holds a page while the config loads or after it fails.
        setupTabs(binding)
        loadRechargeConfig()
    }

    private fun setupTabs(binding: ActivityDepositBinding) {
        if (ThemeManager.currentTheme().equals("ph")) {
            binding.depositTabLayout.setSelectedTabIndicator(
                getResourceId("drawable", addSkinColorSuffix(addAppearanceSuffix("tab_indicator")))
            )
            if (ThemeManager.appearanceStyle() == AppearanceStyle.NIGHT) {
                binding.depositTabLayout.setViewBackground(
                    addSkinColorSuffix(addAppearanceSuffix("ph_blue_tab_bg"))
                )
            } else {
                binding.depositTabLayout.setViewBackground(addAppearanceSuffix("ph_blue_tab_bg"))
            }
        }

        // The listener is added before any tab exists; tabs come later from updateTabsVisibility,
        // and adding the first tab to an empty TabLayout selects it, which runs onTabSelected.
        binding.depositTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Tabs without a custom view, such as the text tabs built in updateTabsVisibility,
                // skip this styling and only switch the page.
                tab?.customView?.let {
                    val selectedBinding = TabItemDepositBinding.bind(it)
                    selectedBinding.tvTitle.isSelected = true
                    selectedBinding.tvTitle.setTypeface(null, Typeface.BOLD)  // Tab被选择时变粗体
                }

                // A null tab or a tag that is not a DepositChannel gives a null ordinal, which
                // matches no branch and leaves the container unchanged.
                when ((tab?.tag as? DepositChannel)?.ordinal) {
                    // Tabs are matched by the DepositChannel that updateTabsVisibility sets as
                    // each tab's tag, so a tab's position does not decide which page it shows.
                    DepositChannel.FIAT.ordinal -> {
                        val containerId = binding.depositContainer.id
                        val tag = FiatDepositFragment::class.java.simpleName
                        // getConstructor needs a public no-argument constructor and throws
                        // NoSuchMethodException without one; each selection builds a new instance,
                        // so the page starts fresh.
                        val fragment = FiatDepositFragment::class.java.getConstructor().newInstance()
                            .apply { arguments = null }
                        // The block replaces whatever page the container holds;
                        // notifyChannelChanged later finds the page by container id, not by this
                        // tag.
                        supportFragmentManager.defaultCommit(fragment, tag, false, null) {
                            replace(containerId, fragment, tag)
                        }
                    }

                    DepositChannel.ON_CHAIN.ordinal -> {
                        val containerId = binding.depositContainer.id
                        val tag = OnChainDepositFragment::class.java.simpleName
                        val fragment = OnChainDepositFragment::class.java.getConstructor().newInstance()
                            .apply { arguments = null }
                        supportFragmentManager.defaultCommit(fragment, tag, false, null) {
                            replace(containerId, fragment, tag)
                        }
                    }
                }
            }

            // Restores the normal style so only the selected tab's title stays bold.
            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.customView?.let {
                    val unselectedBinding = TabItemDepositBinding.bind(it)
                    unselectedBinding.tvTitle.isSelected = false
                    unselectedBinding.tvTitle.setTypeface(null, Typeface.NORMAL)  // Tab未选择时正常
                }
            }

            // Reselecting the current tab leaves the page as it is.
            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })


        // 預設進入法幣充值
        val containerId = binding.depositContainer.id
        val tag = FiatDepositFragment::class.java.simpleName
        val fragment = FiatDepositFragment::class.java.getConstructor().newInstance()
            .apply { arguments = null }
        supportFragmentManager.defaultCommit(fragment, tag, false, null) {
            replace(containerId, fragment, tag)
        }
    }

    private fun loadRechargeConfig() {
        // Loading opens the dialog; Success and Error both close it through onLoadFinished before
        // anything else runs.
        financeViewModel.rechargeConfigFlow.collectFlow(this) {
            // Shared by every failure path: ends loading, then hands the output to showError.
            fun onConfigError(output: ErrorOutput) {
                AppLogger.error("獲取 充值配置 失敗!!!")
                onLoadFinished()
                onWalletErrorDisplay(output)
            }

            when (it) {
                is RepoApiResult.Loading -> showLoading()

                is RepoApiResult.Success -> {
                    onLoadFinished()
                    try {
                        // A failed cast throws ClassCastException, which the catch turns into a
                        // default ErrorOutput, as it does for any other exception in this block.
                        val data: RechargeConfigOutput? = it.data as RechargeConfigOutput?
                        if (data == null) {
                            onConfigError(ErrorOutput())
                            // Leaves the collector lambda for this emission only; later emissions
                            // are still handled.
                            return@collectFlow
                        }
                        // success must be exactly true; false and null both report
                        // data.errorOutput.
                        if (data.success == true) {
                            // Stored before updateTabsVisibility, which reads the lists back from
                            // MoneyManager.rechargeConfig.
                            MoneyManager.rechargeConfig = data.t
                            updateTabsVisibility()
                        } else {
                            onConfigError(data.errorOutput)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        onConfigError(ErrorOutput())
                    }
                }

                is RepoApiResult.Error -> {
                    onConfigError(it.error)
                }
            }
        }
    }

    private fun setDepositContainerVisible(binding: ActivityDepositBinding, visible: Boolean) {
        binding.depositContainer.isVisible = visible
    }


    // 顯示/隱藏Tabs的邏輯
    private fun updateTabsVisibility() {
        // A null config or a null list counts as empty when tabs are added.
        val rechCfgs = MoneyManager.rechargeConfig?.rechCfgs
        val onChainRechCfgs = MoneyManager.rechargeConfig?.onChainRechCfgs

        // Example: two fiat configs and an empty on-chain list add one FIAT tab, then the tab bar
        // and divider are hidden, leaving the default fiat page as the only content.
        if (!rechCfgs.isNullOrEmpty()) {
            binding.depositTabLayout.addTab(binding.depositTabLayout.newTab().setText(getString(R.string.fiat_deposit)).setTag(DepositChannel.FIAT))
        }
        if (!onChainRechCfgs.isNullOrEmpty()) {
            binding.depositTabLayout.addTab(binding.depositTabLayout.newTab().setText(getString(R.string.on_chain_deposit)).setTag(DepositChannel.ON_CHAIN))
        }
        if (onChainRechCfgs.isNullOrEmpty()) {
            // 沒有虛擬貨幣充值時隱藏 Tab 列及分隔線
            binding.depositTabLayout.isVisible = false
            binding.vTabDivider.isVisible = false
        }

        // The no-type block needs both lists present and empty; if either list is null it stays
        // hidden even though no tab was added.
        if (rechCfgs != null && rechCfgs.isEmpty() && onChainRechCfgs != null && onChainRechCfgs.isEmpty()) {
            binding.blockNoType.isVisible = true
        }
    }

    /**
     * onLoadStart and onLoadFinished write through progressState, which forwards to
     * loadingDialog.setShowing.
     */
    override fun onLoadStart() {
        progressState.isLoading = true
    }

    override fun onLoadFinished() {
        progressState.isLoading = false
    }

    /**
     * Calls loadingDialog directly; the effect is the same as onLoadStart.
     */
    override fun showLoading() {
        loadingDialog.setShowing(true)
    }

    override fun hideLoading() {
        loadingDialog.setShowing(false)
    }

    /** The screen's loading spinner. */
    private val progressState = object {
        // Reading returns loadingDialog.isShowing and writing calls setShowing, so the object
        // holds no state of its own.
        var isLoading: Boolean
            get() = loadingDialog.isShowing
            set(value) = loadingDialog.setShowing(value)
    }

    private fun onWalletErrorDisplay(output: ErrorOutput) {
        showError(output)
    }

    private fun setupToolbar() {
        binding.ivBack.setOnClickListener { onBackPressed() }
    }

    /** The title, and the menu button that opens the side menu [nav] of [drawer]. */
    private fun setupDrawer(titleRes: Int, drawer: DrawerLayout, nav: View) {
        binding.tvTitle.setText(titleRes)
        // Toggles the side menu: an open nav is closed; otherwise a GameMenuRefreshEvent is posted
        // on the default EventBus, and the drawer opens after it.
        binding.ivMenu.setOnClickListener {
            if (drawer.isDrawerOpen(nav)) {
                drawer.closeDrawers()
            } else {
                EventBus.getDefault().post(GameMenuRefreshEvent())
                drawer.openDrawer(nav)
            }
        }
    }

    /** The game menu in the side menu [nav]; its close button closes [drawer]. */
    private fun setupNavigation(drawer: DrawerLayout, nav: View) {
        val tag = TipFragment::class.java.simpleName
        // A TipFragment already held under this tag, as after the activity is recreated, is
        // reused; a new instance is committed into nav only when none is found.
        val menu = supportFragmentManager.findFragmentByTag(tag) as? TipFragment ?: TipFragment.newInstance().also {
            supportFragmentManager.defaultCommit(it, tag, false, null) { replace(nav.id, it, tag) }
        }
        menu.setOnCloseListener { drawer.closeDrawers() }
        // The side menu is made as wide as the screen width from DimenUtils.
        nav.layoutParams.width = DimenUtils.getScreenWidth()
    }

    override fun notifyChannelChanged(whichChannelGoodId: Int) {
        // Runs in lifecycleScope, so the work is cancelled if the activity is destroyed during the
        // delay.
        lifecycleScope.launch(Dispatchers.Main + IoDispatcher.get()) {
            // 延遲 300ms 後再切換法幣充值頁的渠道
            delay(300)

            // The container may hold another deposit page when the delay ends, in which case the
            // channel is not switched.
            val fragment = supportFragmentManager.findFragmentById(binding.depositContainer.id) as? FiatDepositFragment
            // whichChannelGoodId is passed on unchanged; when the cast yields null, nothing
            // happens.
            fragment?.selectChannel(whichChannelGoodId)
        }
    }

}
