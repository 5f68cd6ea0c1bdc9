/*
 * Hosts the home screen: a toolbar child fragment, a main home child fragment and a slide-in menu
 * in a DrawerLayout, plus two floating button views (homeCombineFab and homeCskhFab). Menu and
 * game selections arrive as view model flows and are shown by putting a WebFragment or
 * CasinoLobbyFragment into the navFragment container. Those overlays are popped off again when the
 * home content should return. All view models are scoped to the host activity, so other screens
 * drive this one through shared flows such as refreshFlow, toggleDrawerFlow and visibleFlow.
 * onViewCreated first adds or reuses the child fragments, then applies theme and background, wires
 * the drawer and buttons, starts the flow collectors, and finally calls onHiddenChanged(false) to
 * apply the visible state once.
 */
package app.home4

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.core.os.bundleOf
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.doOnLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import base.BaseFragment
import hx.BindingMode
import hx.ViewBindingCreator
import app.appearance.AppConfig
import app.appearance.ThemeManager
import com.fuzh.vnsx3.vnsxv3.databinding.NavHomeBinding
import delegate.ViewBindingProperty2
import delegate.getValue
import display.DensityUtils
import app.common.ConfigLoader
import app.common.JumpUtil
import app.common.LoadingHelper
import app.common.NavigationHelper
import app.common.showHomePopups
import app.common.StatusBarHelper
import app.home5.MainHomeFragment
import app.home3.AppInitializer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.home.HomeSlideMenuFragment
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.ThirdGameTypeManager
import org.sytavik.wbpalmstar.uex11818.base.data.service.UserMessageService
import org.sytavik.wbpalmstar.uex11818.base.fastrecharge.EasyPayOutput
import org.sytavik.wbpalmstar.uex11818.base.fastrecharge.FastRechargeDialog
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.UpdateThirdGameStateEvent
import org.sytavik.wbpalmstar.uex11818.base.model.data.AppearanceStyle
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.casino_lobby.CasinoLobbyFragment
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity.HomeFirstLevelMenuCategory
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.tag.OfficialRecommendTagView
import org.sytavik.wbpalmstar.uex11818.origin_c.model.ThemeCConfigData
import res.AnimRes
import res.ColorRes
import res.GlideOptions
import res.ResDimen
import ui.roulette.RouletteViewModel
import ext.exceptionHandler
import util.JsonParser
import ss.getStatusBarHeight
import ext.collectOnLifecycle
import yj.defaultCommit
import ext.loadDrawable
import ext.loadImage
import ext.setSize
import app.account.AppViewModelFactory
import app.account.HomeViewModel
import app.account.HomeViewModel3
import viewmodel.MainViewModel
import app.account.MoneyViewModel
import app.account.HostViewModel
import java.io.File
import app.home.game.WebFragment
import kotlin.math.roundToInt

class NavHomeFragment : BaseFragment() {
    /**
     * Resolved through ViewBindingProperty2. ViewModelProvider keyed on requireActivity() returns
     * the activity-scoped instance, so every fragment of the same activity shares it;
     * requireActivity() throws if the fragment is not attached when the delegate first runs.
     */
    private val mainViewModel: MainViewModel by ViewBindingProperty2 {
        ViewModelProvider(requireActivity()).get(MainViewModel::class.java)
    }
    /**
     * AppViewModelFactory.getInstance() runs while the fragment object is constructed, because the
     * let block builds the delegate during property initialization. The ViewModel lookup itself
     * happens inside the lambda.
     */
    private val homeViewModel: HomeViewModel by AppViewModelFactory.getInstance().let { factory ->
        ViewBindingProperty2 {
            ViewModelProvider(requireActivity(), factory).get(HomeViewModel::class.java)
        }
    }

    private val homeMenuViewModel: HomeViewModel3 by AppViewModelFactory.getInstance().let { factory ->
        ViewBindingProperty2 {
            ViewModelProvider(requireActivity(), factory).get(HomeViewModel3::class.java)
        }
    }

    private val financeViewModel: MoneyViewModel by AppViewModelFactory.getInstance().let { factory ->
        ViewBindingProperty2 {
            ViewModelProvider(requireActivity(), factory).get(MoneyViewModel::class.java)
        }
    }

    private val rouletteViewModel: RouletteViewModel by AppViewModelFactory.getInstance().let { factory ->
        ViewBindingProperty2 {
            ViewModelProvider(requireActivity(), factory).get(RouletteViewModel::class.java)
        }
    }

    /**
     * onCreateView returns this binding's root, so the layout comes from ViewBindingCreator and
     * not from the inflater argument passed to onCreateView.
     */
    private val binding: NavHomeBinding by ViewBindingProperty2 {
        ViewBindingCreator.create(this, NavHomeBinding::class.java, null, false, BindingMode.INFLATE)
    }

    /**
     * Holds the most recent dialog opened by showFastRecharge, so that the easyPayFlow collector
     * can push fresh data into it while it is visible.
     */
    private var fastRechargeDialog: FastRechargeDialog? = null

    //菜單
    private val menuList by lazy {
        // Read from AppConfig once, on first use in setupCombineFab, and then cached for the
        // fragment's lifetime.
        AppConfig.homeConfig().fabItems()
    }

    /**
     * Kotlin lazy caches the first result, null included. The theme file is therefore read at most
     * once per fragment instance, and a later change to it is not picked up.
     */
    private val themeConfig: ThemeCConfigData? by lazy {
        loadThemeConfig()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = binding.root

    /**
     * Called on the main thread by EventBus. It logs the firm code and its sysOpen flag, then
     * passes the firm to homeMenuViewModel so the menu can reflect its state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UpdateThirdGameStateEvent) {
        Log.d("三方維護動態更新", "更新" + event.gameFirm.firmCode + " => " + event.gameFirm.sysOpen)
        homeMenuViewModel.updateGameFirm(event.gameFirm)
    }

    /**
     * Besides FragmentManager hide/show, this runs directly from onViewCreated with false and from
     * observeHomeVisibility with the negated visibleFlow value. Its work must therefore be safe to
     * repeat with the same argument.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            activity?.let {
                val insetsController = WindowInsetsControllerCompat(it.window, it.window.decorView)
                // Light status bar icons are used only for the DAY appearance style; every other
                // style gets light icons turned off.
                insetsController.setAppearanceLightStatusBars(ThemeManager.appearanceStyle() == AppearanceStyle.DAY)
            }
            // A non-null pending popup value means popups are waiting, and they are shown as soon
            // as home becomes visible again.
            if (homeViewModel.pendingPopupFlow().value != null) {
                requireActivity().showHomePopups()
            }
        }
        if (hidden) {
            //홈 다른화면으로 넘어가면 메뉴닫기
            binding.drawerLayout.let { drawerLayout ->
                if (drawerLayout.isDrawerOpen(binding.menuFragmentContainer)) {
                    // When home is hidden with the menu open, closing is requested through
                    // mainViewModel instead of calling closeDrawers here.
                    mainViewModel.triggerDismiss()
                }
            }
        }
        // homeCskhFab simply follows visibility. homeCombineFab also reloads its favourites each
        // time it is shown.
        binding.homeCskhFab.setFABShow(!hidden)
        binding.homeCombineFab.let { combineFab ->
            if (!hidden) {
                combineFab.setFABShow(true)
                combineFab.refreshFavourite()
            } else {
                combineFab.setFABShow(!hidden)
            }
        }
        if (hidden) {
            // Both recommendation controllers may be null. Pausing on hide and resuming on show
            // keeps them paused while home is not visible.
            OfficialRecommendTagView.primaryController()?.pause()
            OfficialRecommendTagView.secondaryController()?.pause()
        } else {
            OfficialRecommendTagView.primaryController()?.resume()
            OfficialRecommendTagView.secondaryController()?.resume()
        }
    }

    /**
     * The order matters: child fragments are attached first, then the binding setups that rely on
     * them run, and the collectors start last.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.let {
            val insetsController = WindowInsetsControllerCompat(it.window, it.window.decorView)
            insetsController.setAppearanceLightStatusBars(ThemeManager.appearanceStyle() == AppearanceStyle.DAY)
        }
        // Reuses a HomeToolbarFragment already registered under its simple class name, for example
        // one restored by the child FragmentManager. Otherwise it creates the class named by
        // AppInitializer through its no-argument constructor and adds it to homeToolbarFragmentFR.
        binding.homeToolbarFragmentFR.id.let { fragmentContainerId ->
            HomeToolbarFragment::class.java.simpleName.let { tag ->
                childFragmentManager.run {
                    val fragment =
                        findFragmentByTag(tag)
                    if (fragment is HomeToolbarFragment) {
                        defaultCommit(fragment, tag, false, null) {
                            show(fragment)
                        }
                    } else {
                        (AppInitializer.toolbarFragmentClass().getConstructor()
                            .newInstance() as HomeToolbarFragment).let { newFragment ->
                            defaultCommit(newFragment, tag, false, null) {
                                add(fragmentContainerId, newFragment, tag)
                            }
                        }
                    }
                }
            }
        }

        // Same reuse-or-create step for the main home fragment in navFragment. The class comes
        // from AppInitializer.homeFragmentClass(), and the overlays added later share this
        // container.
        binding.navFragment.id.let { fragmentContainerId ->
            MainHomeFragment::class.java.simpleName.let { tag ->
                childFragmentManager.run {
                    val fragment =
                        findFragmentByTag(tag)

                    if (fragment is MainHomeFragment<*>) {
                        defaultCommit(fragment, tag, false, null) {
                            show(fragment)
                        }
                    } else {
                        (AppInitializer.homeFragmentClass().getConstructor()
                            .newInstance() as MainHomeFragment<*>).let { newFragment ->
                            defaultCommit(newFragment, tag, false, null) {
                                add(fragmentContainerId, newFragment, tag)
                            }
                        }
                    }
                }
            }
        }
        binding.let {
            onBindingReady(it)
            setupStatusBar(it)
            setupDrawer(it)
            observeViewModels(it)
            setupCskhFab()
            setupCombineFab()
            // A null or empty bgColor keeps ColorRes.homeBackground. Any other value is parsed by
            // Color.parseColor, for example "#FFFFFF" gives opaque white.
            themeConfig?.bgColor.let { color ->
                if (color.isNullOrEmpty()) {
                    it.root.setBackgroundColor(
                        it.root.context.getColor(
                            ColorRes.homeBackground
                        )
                    )
                } else {
                    it.root.setBackgroundColor(
                        themeConfig?.bgColor?.let { bgColor -> Color.parseColor(bgColor) }
                            ?: it.root.context.getColor(
                                ColorRes.homeBackground
                            )
                    )
                }
            }
            // Loading the online drawable happens on the IO dispatcher. Every view change switches
            // back to Main, because views may only be touched on the main thread.
            lifecycleScope.launch(Dispatchers.IO + exceptionHandler()) {
                val bgHomeDrawable = this@NavHomeFragment.context?.loadDrawable(
                    OnlineResourceManager.customOnlineRes("bg_home")
                )
                if (bgHomeDrawable != null) {
                    withContext(Dispatchers.Main) {
                        // An online bg_home image replaces the color set just above. The status
                        // bar view then gets color 0, which is fully transparent, so the image
                        // shows through.
                        it.root.background = bgHomeDrawable
                        it.viewStatusBar.setBackgroundColor(0)
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        // With a bgTopInfoColor present, ivTopBg is hidden, but the bg_toolbar
                        // image is still loaded into it below.
                        if (!themeConfig?.bgTopInfoColor.isNullOrEmpty()) {
                            it.ivTopBg.visibility = View.GONE
                        }

                        // If the online bg_toolbar resource fails to load, the bundled
                        // GlideOptions.bgToolbar image is used instead.
                        it.ivTopBg.loadImage(
                            OnlineResourceManager.customOnlineRes("bg_toolbar"),
                            onFail = {
                                it.ivTopBg.setImageResource(GlideOptions.bgToolbar)
                            }
                        )
                    }
                }
            }


            observeHomeVisibility()
            observeMainViews()
            observeCombineFlows()
            // Applies the shown state once at startup: status bar icons, pending popups, FAB
            // visibility and resuming the recommendation controllers.
            onHiddenChanged(false)
        }

    }

    /**
     * The height is set inside doOnLayout, so viewStatusBar is resized to the status bar height
     * only after its first layout pass.
     */
    private fun setupStatusBar(binding: NavHomeBinding) {
        binding.viewStatusBar.doOnLayout { statusBarView ->
            statusBarView.setSize(height = statusBarView.context.getStatusBarHeight())
        }
    }

    /**
     * Attaches the menu panel to the left/start edge, tracks drag direction for homeMenuViewModel,
     * and puts HomeSlideMenuFragment into the menu container.
     */
    private fun setupDrawer(binding: NavHomeBinding) {
        binding.drawerLayout.let { drawerLayout ->
            (binding.menuFragmentContainer.layoutParams as DrawerLayout.LayoutParams).gravity = Gravity.START or Gravity.LEFT  // 設置菜單來源

            // These locals are captured by the listener and persist across callbacks for as long
            // as the listener stays registered.
            var currentState = DrawerLayout.STATE_IDLE
            var previousSlideOffset = 0f
            drawerLayout.addDrawerListener(object : DrawerLayout.DrawerListener {
                override fun onDrawerOpened(drawerView: View) {
                    // Both FABs are hidden while the drawer is fully open and shown again once it
                    // fully closes.
                    binding.homeCombineFab.setFABShow(false)
                    binding.homeCskhFab.setFABShow(false)
                }

                override fun onDrawerClosed(drawerView: View) {
                    binding.homeCombineFab.setFABShow(true)
                    binding.homeCskhFab.setFABShow(true)
                }

                override fun onDrawerStateChanged(newState: Int) {
                    currentState = newState
                }

                // Direction is reported only while settling or dragging. A non-decreasing offset
                // counts as opening: 0.3 then 0.5 reports true, 0.5 then 0.4 reports false. The
                // first slide always reports true, because previousSlideOffset starts at 0.
                override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                    if (currentState == DrawerLayout.STATE_SETTLING || currentState == DrawerLayout.STATE_DRAGGING) {
                        homeMenuViewModel.setMenuOpening(previousSlideOffset <= slideOffset)
                        previousSlideOffset = slideOffset
                    }
                }

            })
        }
        // With density 2.75, 198 × 2.75 = 544.5, and roundToInt gives 545 px.
        binding.menuFragmentContainer.let { menuFragmentContainer ->
            // 198dp in pixels; anything below one pixel is rounded up to 1
            menuFragmentContainer.layoutParams.width = (198 * DensityUtils.density()).let { px ->
                (if (px > 0f && px < 1f) 1f else px).roundToInt()
            }

            (ResDimen.slideMenuContainer).let { fragmentContainerId ->
                HomeSlideMenuFragment::class.java.simpleName.let { tag ->
                    childFragmentManager.run {
                        // Reuse-or-create by simple class name, as for the other children. This
                        // fragment is built directly rather than through AppInitializer, and it is
                        // placed in ResDimen.slideMenuContainer.
                        val fragment =
                            findFragmentByTag(tag)
                        if (fragment is HomeSlideMenuFragment) {
                            defaultCommit(fragment, tag, false, null) {
                                show(fragment)
                            }
                        } else {
                            HomeSlideMenuFragment().let { newFragment ->
                                defaultCommit(newFragment, tag, false, null) {
                                    add(fragmentContainerId, newFragment, tag)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * On each refresh signal, the toolbar child is looked up by container id and refreshed if it
     * is a HomeToolbarFragment. Then quick deposit data is reloaded for a logged-in user, or
     * cleared otherwise.
     */
    private fun observeMainViews() {
        mainViewModel.refreshFlow().collectOnLifecycle(viewLifecycleOwner) {
            val toolbarFragment =
                childFragmentManager
                    .findFragmentById(binding.homeToolbarFragmentFR.id) as? HomeToolbarFragment

            toolbarFragment?.refresh()

            if (LoginManager.isUserLogin()) {
                financeViewModel.loadEasyPay()
            } else {
                binding.homeCombineFab.setupQuickDeposit(null)
            }

        }

    }

    /**
     * Each emission is a triple: the category, the firm code, and a flag whose negation becomes
     * "is_sho_back". Any visible overlay is popped first, so only one overlay is shown at a time.
     */
    private fun observeViewModels(binding: NavHomeBinding) {
        homeMenuViewModel.selectFirmCodeFlow.collectOnLifecycle(viewLifecycleOwner) { category ->
            val fragmentManager = childFragmentManager
            hideOverlayFragments(fragmentManager)
            val transaction = fragmentManager.beginTransaction()
            // Custom animations on this outer transaction apply only to operations in this
            // transaction. The nested commit below therefore sets slideIn again itself.
            if (category.first.runAnimation) {
                transaction.setCustomAnimations(AnimRes.slideIn, 0)
            }
            // The runnable runs after this transaction commits, so the WebFragment is added or
            // shown in a separate commit that follows it.
            transaction.runOnCommit {
                val fragmentContainerId = this.binding.navFragment.id
                // The bundle passed to the WebFragment: category, firm code, back-button flag, the
                // stored third game type read under "sp_third_game_type_home", and that same key.
                val bundle = bundleOf(
                    "home_category" to category.first,
                    "firm_code" to category.second,
                    "is_sho_back" to !category.third,
                    "third_game_type" to ThirdGameTypeManager.thirdGameType(
                        context,
                        "sp_third_game_type_home"
                    ),
                    "sp_key" to "sp_third_game_type_home"
                )
                WebFragment::class.java.simpleName.let { tag ->
                    childFragmentManager.run {
                        // An existing WebFragment is given the new arguments and shown again
                        // instead of being recreated. A new one is built through its no-argument
                        // constructor.
                        val fragment = findFragmentByTag(tag) as? WebFragment
                        if (fragment != null) {
                            fragment.arguments = bundle
                            defaultCommit(fragment, tag, true, null) {
                                if (category.first.runAnimation) {
                                    setCustomAnimations(AnimRes.slideIn, 0)
                                }
                                show(fragment)
                            }
                        } else {
                            WebFragment::class.java.getConstructor().newInstance().apply {
                                arguments = bundle
                            }.let { newFragment ->
                                defaultCommit(newFragment, tag, true, null) {
                                    if (category.first.runAnimation) {
                                        setCustomAnimations(AnimRes.slideIn, 0)
                                    }
                                    add(fragmentContainerId, newFragment, tag)
                                }
                            }
                        }
                    }
                }
            }
            transaction.commit()
            // Told that home content is no longer shown, since an overlay now covers the nav
            // container.
            homeMenuViewModel.setHomeShown(false)
        }

        // The DZ_LOBBY case re-opens the second-level menu and turns a null firmCode into an empty
        // string. The ONSEXY case swaps in the casino lobby. Every other category returns to home
        // content.
        homeMenuViewModel.retryCategoryFlow.collectOnLifecycle(viewLifecycleOwner) { category ->
            when (category) {
                is HomeFirstLevelMenuCategory.Main.DZ_LOBBY -> {
                    homeMenuViewModel.openThirdGameSecondMenu(
                        HomeFirstLevelMenuCategory.GameMenu.DZ,
                        category.firmCode ?: "",
                        true
                    )
                }

                is HomeFirstLevelMenuCategory.GameMenu.ONSEXY -> {
                    val fragmentManager = childFragmentManager
                    val webFragment = fragmentManager.findFragmentByTag(WebFragment::class.simpleName)
                    // The WebFragment is popped only when it is visible, so the lobby does not
                    // stack on top of a web page.
                    if (webFragment != null && webFragment.isVisible) {
                        fragmentManager.popBackStack(
                            WebFragment::class.simpleName ?: "",
                            FragmentManager.POP_BACK_STACK_INCLUSIVE
                        )
                    }
                    val lobbyFragment =
                        fragmentManager.findFragmentByTag(CasinoLobbyFragment::class.simpleName)
                    // If the lobby is already showing, nothing changes and setHomeShown is not
                    // called.
                    if (lobbyFragment != null && lobbyFragment.isVisible) {
                        return@collectOnLifecycle
                    }
                    val transaction = fragmentManager.beginTransaction()
                    transaction.runOnCommit {
                        val fragmentContainerId = this.binding.navFragment.id
                        CasinoLobbyFragment::class.java.simpleName.let { tag ->
                            childFragmentManager.run {
                                val fragment = findFragmentByTag(tag) as? CasinoLobbyFragment
                                if (fragment != null) {
                                    // The lobby always receives null arguments, both when reused
                                    // and when newly created.
                                    fragment.arguments = null
                                    defaultCommit(fragment, tag, true, null) {
                                        show(fragment)
                                    }
                                } else {
                                    CasinoLobbyFragment::class.java.getConstructor().newInstance().apply {
                                        arguments = null
                                    }.let { newFragment ->
                                        defaultCommit(newFragment, tag, true, null) {
                                            add(fragmentContainerId, newFragment, tag)
                                        }
                                    }
                                }
                            }
                        }
                    }
                    transaction.commit()
                    homeMenuViewModel.setHomeShown(false)
                }

                else -> {
                    // Both overlays are popped. Home is marked as shown, and the roulette is
                    // refreshed only when LoginManager.isLogin() is true.
                    hideOverlayFragments(childFragmentManager)
                    homeMenuViewModel.setHomeShown(true)
                    if (LoginManager.isLogin()) {
                        rouletteViewModel.refreshRoulette()
                    }
                }
            }
        }

        // Each emission flips the drawer: an open menu is closed with closeDrawers, and a closed
        // one is opened.
        mainViewModel.toggleDrawerFlow().collectOnLifecycle(viewLifecycleOwner) {
            binding.drawerLayout.let { drawerLayout ->
                binding.menuFragmentContainer.let { menuFragmentContainer ->
                    if (drawerLayout.isDrawerOpen(menuFragmentContainer)) {
                        drawerLayout.closeDrawers()
                    } else {
                        drawerLayout.openDrawer(menuFragmentContainer)
                    }
                }
            }
        }
    }

    /**
     * Each action listener collapses the combined FAB before it runs, so the expanded menu never
     * stays open behind the screen it opens.
     */
    private fun setupCombineFab() {
        binding.homeCombineFab.let { fab ->
            fab.layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )

            fab.setOnCskhListener {
                //客服
                fab.collapse()
                JumpUtil.openService(activity)
            }
            fab.setOnRouletteListener {
                //輪盤
                fab.collapse()
                activity?.let { activity ->
                    NavigationHelper.openRoulette(activity)
                }
            }
            fab.setOnQuickDepositListener { output ->
                //快充
                fab.collapse()
                showFastRecharge(output)
            }

            fab.setOnCustomOutWebListener { url ->
                //custom out web
                fab.collapse()
                JumpUtil.openUrl(fab.context, url)
            }

            // The top bound comes from StatusBarHelper. The bottom bound must wait for the bottom
            // bar height, which is set elsewhere in AppConfig.
            fab.setTopBounds(StatusBarHelper.getTopBounds(binding.root.context))
            fab.doOnLayout {
                // Polls every 200 ms while the bottom bar height is null or 0. There is no
                // timeout, so the loop ends only when a height is set or the view's
                // lifecycleScope is cancelled.
                viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO + exceptionHandler()) {
                    // wait until the bottom bar height is known
                    while (AppConfig.bottomBarHeight() == null || AppConfig.bottomBarHeight() == 0) {
                        delay(200)
                    }
                    // The height is read again here. The ?: 0 only covers a value cleared between
                    // the loop check and this read.
                    withContext(Dispatchers.Main + exceptionHandler()) {
                        fab.setBottomBounds(AppConfig.bottomBarHeight() ?: 0)
                        fab.setInitialBottomMargin(AppConfig.bottomBarHeight() ?: 0)
                    }
                }
            }


            // The button's items come from menuList. Quick deposit starts out filled through
            // loadEasyPay for a logged-in user, and empty (null) otherwise.
            fab.setupDefaultFab(menuList)
            if (LoginManager.isUserLogin()) {
                financeViewModel.loadEasyPay()
            } else {
                fab.setupQuickDeposit(null)
            }
        }
    }


    /**
     * Sets up the standalone homeCskhFab the same way as the combined one, but with only the one
     * listener and no collapse step. initFab runs last, after listener and bounds are set.
     */
    private fun setupCskhFab() {
        binding.homeCskhFab.let { fab ->
            fab.layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            fab.setOnCskhListener {
                //客服
                JumpUtil.openService(activity)
            }
            fab.setTopBounds(StatusBarHelper.getTopBounds(binding.root.context))
            fab.doOnLayout {
                // Uses the same 200 ms polling for the bottom bar height as setupCombineFab, with
                // no timeout. The loop stops only when a height is known or the view lifecycle
                // scope is cancelled.
                viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO + exceptionHandler()) {
                    // wait until the bottom bar height is known
                    while (AppConfig.bottomBarHeight() == null || AppConfig.bottomBarHeight() == 0) {
                        delay(200)
                    }
                    withContext(Dispatchers.Main + exceptionHandler()) {
                        fab.setBottomBounds(AppConfig.bottomBarHeight() ?: 0)
                        fab.setInitialBottomMargin(AppConfig.bottomBarHeight() ?: 0)
                    }
                }
            }
            fab.initFab()


        }
    }


    /**
     * Collectors that keep homeCombineFab and homeCskhFab in step with favourites, visibility
     * requests, recharge config changes and quick deposit results.
     */
    private fun observeCombineFlows() {

        homeViewModel.favouriteChangedFlow().collectOnLifecycle(viewLifecycleOwner) {
            binding.homeCombineFab.refreshFavourite()//刷新favourite
        }
        // One visibility value drives both FABs together.
        homeMenuViewModel.fabVisibleFlow().collectOnLifecycle(viewLifecycleOwner) { visible ->
            binding.homeCombineFab.setFABShow(visible)
            binding.homeCskhFab.setFABShow(visible)
        }

        // A recharge config refresh repeats the same load-or-clear rule that setupCombineFab
        // applies at startup.
        UserMessageService.rechCfgRefreshFlow.collectOnLifecycle(viewLifecycleOwner) {
            Log.d("NavHomeFragmentC", "後台充值更新")
            if (LoginManager.isUserLogin()) {
                financeViewModel.loadEasyPay()
            } else {
                binding.homeCombineFab.setupQuickDeposit(null)
            }
        }

        // A success carrying data fills quick deposit and refreshes a visible fast recharge
        // dialog. A success whose data is null changes nothing. An error clears quick deposit, and
        // any other result is ignored.
        financeViewModel.easyPayFlow().collectOnLifecycle(viewLifecycleOwner) { result ->
            if (result is RepoApiResult.Success<*>) {
                (result.data as EasyPayOutput?)?.let { output ->
                    binding.homeCombineFab.setupQuickDeposit(output)

                    //反饋給快充
                    if (fastRechargeDialog?.isVisible == true) {
                        fastRechargeDialog?.refresh(output)
                    }

                }
            } else if (result is RepoApiResult.Error<*>) {
                binding.homeCombineFab.setupQuickDeposit(null)
            }
        }
    }

    /**
     * Pops the WebFragment and the CasinoLobbyFragment, but only those currently visible. With
     * POP_BACK_STACK_INCLUSIVE the named back stack entry is removed together with everything
     * above it. If no entry has that name, nothing is popped.
     */
    private fun hideOverlayFragments(fm: FragmentManager) {
        val webFragment = fm.findFragmentByTag(WebFragment::class.simpleName)
        if (webFragment != null && webFragment.isVisible) {
            fm.popBackStack(
                WebFragment::class.simpleName ?: "", FragmentManager.POP_BACK_STACK_INCLUSIVE
            )
        }

        val lobbyFragment = fm.findFragmentByTag(CasinoLobbyFragment::class.simpleName)
        if (lobbyFragment != null && lobbyFragment.isVisible) {
            fm.popBackStack(
                CasinoLobbyFragment::class.simpleName ?: "",
                FragmentManager.POP_BACK_STACK_INCLUSIVE
            )
        }
    }

    private fun onBindingReady(binding: NavHomeBinding) {
    }

    /**
     * When a bank card check is required, that check is shown instead, and nothing happens if the
     * fragment has no context. Otherwise a null output does nothing, and a non-null one opens a
     * new dialog under the "fast_recharge" tag.
     */
    fun showFastRecharge(easyPayOutput: EasyPayOutput?) {
        if (LoginManager.isRechargeCheckBankCard()) {
            LoadingHelper.showBankCardCheck(context ?: return)
        } else {
            if (easyPayOutput == null) return
            // A new dialog replaces the stored reference each time, so refreshes from easyPayFlow
            // reach only the latest dialog.
            fastRechargeDialog = FastRechargeDialog(easyPayOutput)

            fastRechargeDialog?.show(childFragmentManager, "fast_recharge")
        }
    }

    /**
     * Returns null when the host has no theme file or the file content is blank. Otherwise the
     * JSON is parsed into ThemeCConfigData with the app's shared Gson.
     */
    private fun loadThemeConfig(): ThemeCConfigData? {
        // 讀取與解析配置
        val file = HostViewModel.themeConfigFile().value as File? ?: return null
        val content = ConfigLoader.readContent(file)
        if (content.isBlank()) {
            return null
        }
        return JsonParser.fromJson(
            content, AppConfig.gson(), ThemeCConfigData::class.java
        )
    }

    /**
     * visibleFlow carries visibility, and onHiddenChanged expects hidden, so the value is negated:
     * true becomes onHiddenChanged(false).
     */
    private fun observeHomeVisibility() {
        mainViewModel.visibleFlow.collectOnLifecycle(viewLifecycleOwner) { visible ->
            onHiddenChanged(!visible)
        }
    }


}
