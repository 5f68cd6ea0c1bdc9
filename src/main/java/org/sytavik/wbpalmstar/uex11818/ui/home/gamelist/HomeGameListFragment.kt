/*
 * Hosts the home screen: a header page, a banner page, a collapsible app bar and one container
 * whose content changes with the selected category. Category clicks, firm-code selections and game
 * clicks arrive as flows from an activity-scoped menu view model and end in switchCategory or in
 * navigation. switchCategory keeps one cached page per category name and hides or shows those
 * pages, but rebuilds the DZ and BY pages each time. The fragmentCache, currentCategory and
 * firstLaunch fields carry the state between these calls, so each switch relies on the previous
 * one having recorded the outgoing page.
 */
package org.sytavik.wbpalmstar.uex11818.ui.home.gamelist

import android.os.Handler
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import home.banner.HomeBannerFragment
import hx.ActivityBindingFactory
import hx.BaseBindingFragment
import hx.BindingMode
import app.common.JumpUtil as AgentWebNavigator
import app.common.DimenUtils as SizeUtils
import app.common.navigateTo
import app.home3.AppInitializer
import com.fuzh.vnsx3.vnsxv3.databinding.FragmentHomeGameListBinding
import delegate.LazyProperty
import delegate.getValue
import yj.FragmentUtils
import ext.launchAndCollect
import ext.setMargins as updateMargin
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.ThirdGameTypeManager
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.NavPage
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity.HomeFirstLevelMenuCategory
import app.appearance.AppConfig as ActivityProvider
import display.DensityUtils
import bt.AppComponent
import app.account.ThirdGameViewModel as GameViewModel
import app.account.HomeMenuViewModel
import app.game.bet.GameBetFragment
import base.BaseFragment
import kotlin.math.roundToInt

class HomeGameListFragment : BaseBindingFragment<FragmentHomeGameListBinding>() {

    /**
     * Pages keyed by category name; in switchCategory, DZ and BY pages are added without going
     * through this map.
     */
    private val fragmentCache = HashMap<String, Fragment>()
    /**
     * Starts as HOME with an empty cache, so the first switchCategory(HOME) in setupView passes
     * the same-name check and adds the home page.
     */
    private var currentCategory: HomeFirstLevelMenuCategory = HomeFirstLevelMenuCategory.Main.HOME()
    /**
     * Set while a game click is being handled and cleared 1000 ms later, so further clicks in that
     * window are dropped.
     */
    private var isNavigating = false

    /**
     * Scoped to the activity, so other fragments of the same activity share this view model and
     * its menu state.
     */
    private val homeMenuViewModel: HomeMenuViewModel by AppComponent.getInstance().let { factory ->
        LazyProperty {
            ViewModelProvider(requireActivity(), factory).get(
                HomeMenuViewModel::class.java
            )
        }
    }

    /**
     * Scoped to this fragment, unlike the menu view model.
     */
    private val gameViewModel: GameViewModel by AppComponent.getInstance().let { factory ->
        LazyProperty {
            ViewModelProvider(this, factory).get(
                GameViewModel::class.java
            )
        }
    }

    override val binding: FragmentHomeGameListBinding by LazyProperty {
        ActivityBindingFactory.create(
            this,
            FragmentHomeGameListBinding::class.java,
            null,
            false,
            BindingMode.INFLATE
        )
    }

    /**
     * Adds the header and banner child pages, or shows them if the child manager already holds
     * them under their tags. It wires the menu flows and finally shows HOME.
     */
    override fun FragmentHomeGameListBinding.setupView() {
        val cl = headerContainer
        val containerId = cl.id

        // The header's tag is the simple name of Fragment; switchCategory looks the header up by
        // this same tag to refresh it.
        val tag = Fragment::class.java.simpleName
        val fragmentManager = childFragmentManager
        fragmentManager.findFragmentByTag(tag)?.also {
            FragmentUtils.defaultCommit(fragmentManager, it, tag, false, null) {
                show(it)
            }
        } ?: run {
            // The header class comes from configuration and is built through its no-argument
            // constructor.
            val headerFragment = ActivityProvider.headerFragmentClass().getConstructor().newInstance() as Fragment
            FragmentUtils.defaultCommit(fragmentManager, headerFragment, tag, false, null) {
                add(containerId, headerFragment, tag)
            }
        }

        // dp 转 px，(0,1) 之间的结果按 1 处理
        fun dpToPx(dp: Int): Int {
            // Rounding happens after the clamp: a raw 0.4 px would round to 0 but becomes 1, while
            // 12 dp at density 2.75 gives 33.
            val px = dp * DensityUtils.getDensity()
            return (if (px > 0f && px < 1f) 1f else px).roundToInt()
        }

        // 12 dp on each side and 2 dp on top, with no bottom padding.
        cl.setPadding(
            dpToPx(12),
            dpToPx(2),
            dpToPx(12),
            0
        )
        cl.updateMargin(top = SizeUtils.dp2px(4))
        appBar.addOnOffsetChangedListener { _, _ ->
            homeMenuViewModel.homeCategory == HomeFirstLevelMenuCategory.GameMenu.DZ
        }

        if (AppConfigManager.isFeaturesHiding) {
            homeBanner.visibility = View.GONE
        }

        // Runs while firstLaunch is still true, so this first switch skips the header refresh and
        // clears the flag.
        switchCategory(HomeFirstLevelMenuCategory.Main.HOME())
        // Reloads the banner page that sits in the homeBanner container whenever the view model
        // asks for a refresh.
        homeMenuViewModel.bannerRefresh().launchAndCollect(this@HomeGameListFragment) {
            (childFragmentManager.findFragmentById(homeBanner.id) as HomeBannerFragment).reload()
        }
        homeMenuViewModel.categoryClicks().launchAndCollect(this@HomeGameListFragment) {
            val vm = homeMenuViewModel
            when {
                // These shortcut entries open another screen, and dispatchMainAction then returns
                // the container to HOME.
                it == HomeFirstLevelMenuCategory.Main.AGENT ||
                        it == HomeFirstLevelMenuCategory.Main.PROMOTION ||
                        it == HomeFirstLevelMenuCategory.Main.VERSION ||
                        it == HomeFirstLevelMenuCategory.Main.NAVIGATION_LIVE_DOWNLOAD ||
                        it == HomeFirstLevelMenuCategory.Main.XOAITV -> {
                    dispatchMainAction(it)
                }
                // A lobby click carries a firm code and opens a fresh DZ page for it. isDzLobby is
                // true, so the header is not refreshed. The lobby entry itself, not DZ, becomes
                // homeCategory and gets highlighted.
                it is HomeFirstLevelMenuCategory.Main.DZ_LOBBY -> {
                    switchCategory(
                        category = HomeFirstLevelMenuCategory.GameMenu.DZ,
                        firmCode = it.firmCode.orEmpty(),
                        isDzLobby = true
                    )
                    vm.homeCategory = it
                    vm.highlightMenu(vm.homeCategory)
                }
                else -> {
                    // The category is kept only if some entry in allGameCatesFlow maps to it; a
                    // null list counts as no match.
                    val candidate = vm.allGameCatesFlow.value
                    if (it !is HomeFirstLevelMenuCategory.Main.HOME &&
                        candidate?.firstOrNull { data -> data.toCategory() == it } == null
                    ) {
                        // Unknown categories fall back to HOME with the reset flag, which expands
                        // the app bar. MORE is highlighted and the early return skips the shared
                        // notify below.
                        switchCategory(HomeFirstLevelMenuCategory.Main.HOME(true))
                        vm.homeCategory = HomeFirstLevelMenuCategory.Main.HOME()
                        vm.highlightMenu(HomeFirstLevelMenuCategory.Main.MORE)
                        vm.notifyMenuUpdated()
                        return@launchAndCollect
                    }
                    switchCategory(it)
                    vm.homeCategory = it
                    vm.highlightMenu(vm.homeCategory)
                }
            }
            // Runs after the shortcut, lobby and known-category branches.
            vm.notifyMenuUpdated()
        }
        // Menus are requested only after the click collectors above are registered.
        homeMenuViewModel.loadMenus()
        observeGameSelection()
        observeCategorySelection()
        // Unlike the other collectors, this one is bound to the view lifecycle; the bar jumps to
        // the new state without animation.
        homeMenuViewModel.appBarExpanded().launchAndCollect(viewLifecycleOwner) {
            binding.appBar.setExpanded(it, false)
        }

        // Same show-or-add pattern as the header, tagged with the banner class's simple name and
        // placed in the homeBanner container.
        val bannerContainerId = binding.homeBanner.id
        (childFragmentManager.findFragmentByTag(HomeBannerFragment::class.java.simpleName) as? HomeBannerFragment)?.also {
            FragmentUtils.defaultCommit(
                childFragmentManager,
                it,
                HomeBannerFragment::class.java.simpleName,
                false,
                null
            ) {
                show(it)
            }
        } ?: run {
            val bannerFragment: HomeBannerFragment =
                ActivityProvider.bannerFragmentClass().getConstructor().newInstance() as HomeBannerFragment
            FragmentUtils.defaultCommit(
                childFragmentManager,
                bannerFragment,
                HomeBannerFragment::class.java.simpleName,
                false,
                null
            ) {
                add(bannerContainerId, bannerFragment, HomeBannerFragment::class.java.simpleName)
            }
        }
    }

    /**
     * For HOME it asks the view model to refresh, and a reset HOME also expands the app bar at
     * once. Every category ends with a menu update.
     */
    private fun refreshHomeCategory(category: HomeFirstLevelMenuCategory) {
        if (category is HomeFirstLevelMenuCategory.Main.HOME) {
            homeMenuViewModel.emitRefresh()
            if (category.isReset) {
                binding.appBar.setExpanded(true, false)
            }
        }
        homeMenuViewModel.notifyMenuUpdated()
    }

    /**
     * The cache is keyed only by name, so firmCode and isDzLobby matter only when the page is
     * first built; later calls return the stored page whatever they pass.
     */
    private fun getOrCreateFragment(
        category: HomeFirstLevelMenuCategory,
        firmCode: String = "",
        isDzLobby: Boolean = false
    ): Fragment {
        val name = category.name
        return fragmentCache[name] ?: createFragment(category, firmCode, isDzLobby).also {
            fragmentCache[name] = it
        }
    }

    /**
     * Maps a category to a new page, mostly built by reflection from configured classes. Any
     * category not matched here gets an empty Fragment.
     */
    private fun createFragment(
        category: HomeFirstLevelMenuCategory,
        firmCode: String = "",
        isDzLobby: Boolean = false
    ): Fragment {
        return when {
            category is HomeFirstLevelMenuCategory.Main.HOME -> {
                AppInitializer.homeFragmentClass().getConstructor().newInstance() as Fragment
            }

            category == HomeFirstLevelMenuCategory.GameMenu.CP -> {
                // 彩票页（直连与非直连平台同一页）
                GameBetFragment()
            }

            category == HomeFirstLevelMenuCategory.GameMenu.DZ ||
                    category == HomeFirstLevelMenuCategory.GameMenu.BY -> {
                (ActivityProvider.firmGameFragmentClass().getConstructor().newInstance() as Fragment).apply {
                    // DZ and BY pages get the category, the firm code and a third-game type read
                    // under the "sp_third_game_type_home" key, and that key is passed along too.
                    arguments = bundleOf(
                        "home_detail_category" to category,
                        "firm_code" to firmCode,
                        "is_sho_back" to false,
                        "third_game_type" to ThirdGameTypeManager.thirdGameType(
                            context,
                            "sp_third_game_type_home"
                        ),
                        "sp_key" to "sp_third_game_type_home",
                        "is_show_menu" to false,
                    )
                }
            }
            category == HomeFirstLevelMenuCategory.GameMenu.LIVE -> {
                ActivityProvider.liveFragmentClass().getConstructor().newInstance() as Fragment
            }

            category == HomeFirstLevelMenuCategory.GameMenu.SP ||
                    category == HomeFirstLevelMenuCategory.GameMenu.DJ ||
                    category == HomeFirstLevelMenuCategory.GameMenu.QP ||
                    category == HomeFirstLevelMenuCategory.GameMenu.ESPORT -> {
                (ActivityProvider.categoryGameFragmentClass().getConstructor().newInstance() as Fragment).apply {
                    // SP, DJ, QP and ESPORT share one page class, told apart only by this category
                    // argument.
                    arguments = bundleOf(
                        "home_detail_category" to category
                    )
                }
            }

            category == HomeFirstLevelMenuCategory.GameMenu.MINI -> {
                ActivityProvider.miniGameFragmentClass().getConstructor().newInstance() as Fragment
            }
            else -> Fragment()
        }
    }

    /**
     * A null result makes selectCategory stop before doing anything else.
     */
    private fun parseCategory(value: String): HomeFirstLevelMenuCategory? {
        return HomeFirstLevelMenuCategory.valueOf(value)
    }

    /**
     * 分发主页面上的功能按钮点击事件
     */
    private fun dispatchMainAction(category: HomeFirstLevelMenuCategory) {
        // Only the five shortcut categories are handled. Any other value returns before the switch
        // back to HOME.
        when (category) {
            HomeFirstLevelMenuCategory.Main.VERSION -> {
                context?.navigateTo(NavPage.Others.VersionUpdate)
            }

            HomeFirstLevelMenuCategory.Main.NAVIGATION_LIVE_DOWNLOAD -> {
                AgentWebNavigator.openUrl(
                    context,
                    AppConfigManager.appConfig.mobileLiveDownUrl
                )
            }

            HomeFirstLevelMenuCategory.Main.PROMOTION -> {
                // The view model is told of the promotion click before the promotion screen opens.
                homeMenuViewModel.onPromotionClicked()
                context?.navigateTo(NavPage.Others.Promotion)
            }

            HomeFirstLevelMenuCategory.Main.AGENT -> {
                context?.navigateTo(NavPage.Others.Marketing)
            }

            HomeFirstLevelMenuCategory.Main.XOAITV -> {
                AgentWebNavigator.openUrl(
                    context,
                    ActivityProvider.xoaiTvUrl()
                )
            }

            else -> return
        }
        //快捷入口点击后，恢复到首页
        switchCategory(HomeFirstLevelMenuCategory.Main.HOME())
    }

    /**
     * Refreshes first, so picking the current category again still refreshes even when the switch
     * itself returns early.
     */
    private fun switchCategory(
        category: HomeFirstLevelMenuCategory,
        firmCode: String = "",
        isDzLobby: Boolean = false
    ) {
        refreshHomeCategory(category)
        // DZ never passes this check here, because its pages are not cached. Picking a DZ lobby
        // with another firm code while DZ is showing detaches the old page and adds a new one with
        // that code.
        if (category.name == currentCategory.name && fragmentCache[category.name] != null) {
            return
        }

        val transaction = childFragmentManager.beginTransaction()

        // DZ and BY pages are not in the cache, so the outgoing one is found by its tag (the
        // category's name) and detached instead of being hidden.
        if (currentCategory == HomeFirstLevelMenuCategory.GameMenu.DZ ||
            currentCategory == HomeFirstLevelMenuCategory.GameMenu.BY
        ) {
            childFragmentManager.findFragmentByTag(currentCategory.name)?.let {
                transaction.detach(it)
            }
        } else {
            // A cached outgoing page is hidden, not detached, so it keeps its state for a later
            // show.
            if (fragmentCache[currentCategory.name] != null) {
                transaction.hide(getOrCreateFragment(currentCategory))
            }
        }

        if (category == HomeFirstLevelMenuCategory.GameMenu.DZ ||
            category == HomeFirstLevelMenuCategory.GameMenu.BY
        ) {
            // 每次重新创建
            transaction.add(
                binding.fragmentContainer.id,
                createFragment(category, firmCode, isDzLobby),
                category.name
            )
        } else {
            // 显示或创建新Fragment
            if (fragmentCache[category.name] == null) {
                // New pages are tagged with the category name, the same tag the detach path above
                // searches for.
                transaction.add(
                    binding.fragmentContainer.id,
                    getOrCreateFragment(category, firmCode, isDzLobby),
                    category.name
                )
            } else {
                transaction.show(getOrCreateFragment(category))
            }
        }
        // commit schedules the transaction rather than running it at once.
        transaction.commit()
        // The top bar is not refreshed for a DZ lobby or for the first switch made from setupView,
        // and firstLaunch is cleared only once (the floating buttons follow the menu view model).
        if (isDzLobby || firstLaunch) {
            if (firstLaunch) {
                firstLaunch = false
            }
        } else {
            (childFragmentManager.findFragmentByTag(Fragment::class.java.simpleName) as? BaseFragment)?.refresh()
        }
        // Recorded last, so the next switch hides or detaches the page shown now.
        currentCategory = category
    }

    /**
     * Detaches any cached page for the category and commits that. It then builds and caches a new
     * page with an empty firm code, which the caller must add to a transaction.
     */
    private fun replaceFragment(category: HomeFirstLevelMenuCategory): Fragment {
        val transaction = childFragmentManager.beginTransaction()
        fragmentCache[category.name]?.also { fragment ->
            transaction.detach(fragment)
        }
        transaction.commit()

        return createFragment(category).also {
            fragmentCache[category.name] = it
        }
    }

    /**
     * The TTHB code opens its third-game page directly from GameConfigManager data and bypasses
     * the click guard. Every other game goes through the 1000 ms guard: clicks 300 ms apart open
     * one screen, while a click at 1200 ms opens another.
     */
    private fun observeGameSelection() {
        homeMenuViewModel.gameClicks().launchAndCollect(this) { game ->
            if (game?.code == "TTHB") {
                val tthbGame = GameConfigManager.getGameDataByCode("TTHB")
                requireContext().navigateTo(
                    NavPage.Others.ThirdGame(
                        tthbGame?.firmType,
                        tthbGame?.firmCode,
                        tthbGame?.gameCode,
                    )
                )
                return@launchAndCollect
            }
            if (!isNavigating) {
                isNavigating = true
                // When the config value is "1", every transfer-out is fetched before navigating.
                if (AppConfigManager.appConfig.thirdTransferOpen == "1") {
                    gameViewModel.fetchAllTransferOut()
                    thirdTransferStarted = true
                }
                // The chosen code is stored before the lottery game screen opens.
                GameConfigManager.setLastGameCode(game?.code)
                context?.navigateTo(NavPage.Main.LotteryGame())

                val handler = Handler()
                handler.postDelayed({ isNavigating = false }, 1000)
            }
        }
    }

    /**
     * Each emission is a category with a firm code. isDzLobby stays false, so the header refreshes
     * after the switch.
     */
    private fun observeCategorySelection() {
        homeMenuViewModel.selectFirmCodeFlow.launchAndCollect(this) { (category, firmCode) ->
            switchCategory(category, firmCode)
            homeMenuViewModel.homeCategory = category
            homeMenuViewModel.notifyMenuUpdated()
        }
    }

    /**
     * Clears the cache down to the current page, building it if absent. It then puts a fresh page
     * for the code into the container.
     */
    fun selectCategory(gameCateCode: String) {
        val t = childFragmentManager.beginTransaction()
        val st = fragmentCache[currentCategory.name]
        fragmentCache.clear()
        // After the clear, replaceFragment can only detach something when the code names the
        // current category.
        fragmentCache[currentCategory.name] = st ?: getOrCreateFragment(currentCategory)
        val targetCategory = parseCategory(gameCateCode) ?: return
        val targetFragment = replaceFragment(targetCategory)
        // If the code names the current category, the fresh page replaces the container's
        // contents. Otherwise it is added under the code as its tag and kept hidden. With HOME
        // current and code "LIVE", a hidden live page is cached and the home page is then rebuilt
        // below.
        if (gameCateCode == currentCategory.name) {
            t.replace(binding.fragmentContainer.id, targetFragment)
        } else {
            t.add(binding.fragmentContainer.id, targetFragment, gameCateCode)
            t.hide(targetFragment)
        }
        t.commit()
        // When HOME is current, its cached page is detached and a newly built home page is added
        // in its place and cached.
        if (currentCategory is HomeFirstLevelMenuCategory.Main.HOME) {
            val manager = childFragmentManager.beginTransaction()
            val fragment = fragmentCache[currentCategory.name]
            if (fragment != null) {
                manager.detach(fragment)
                val homeFragment = AppInitializer.homeFragmentClass()
                    .getConstructor().newInstance() as Fragment
                fragmentCache[currentCategory.name] = homeFragment
                manager.add(binding.fragmentContainer.id, homeFragment)
            }
            manager.commit()
        }
    }

    /**
     * Forwards resume to the banner page. Any exception from the lookup, the cast or the call is
     * discarded.
     */
    override fun onResume() {
        super.onResume()
        runCatching {
            (childFragmentManager.findFragmentById(binding.homeBanner.id) as HomeBannerFragment).onParentResume()
        }
    }

    private var thirdTransferStarted = false
    /**
     * True until the first switchCategory, which reads it to skip the header refresh and then
     * clears it.
     */
    private var firstLaunch = true
}
