package org.sytavik.wbpalmstar.uex11818.ui

import app.jackpot.ui.showJackpotNotices
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import android.util.Log
import app.appearance.AppConfig
import app.common.LoadingHelper
import app.common.NavigationHelper
import app.common.ToastUtils
import org.greenrobot.eventbus.EventBus
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.data.service.UserMessageService
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.NavPage
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity.HomeFirstLevelMenuCategory
import org.sytavik.wbpalmstar.uex11818.base.view.BaseNavigationBarManager
import org.sytavik.wbpalmstar.uex11818.base.view.BaseNavigationBarManager.AdditionalSelectionType
import viewmodel.MainViewModel

/**
 * Base of the main activity: the home tab (the menu presenter), the mine tab (the category
 * presenter) and the other bottom tabs (Fund, Discovery, Lottery: the fragment classes registered
 * with AppConfig.setMainTabFragmentClass) share the container view, the bottom bar (the home
 * presenter) marks the tab shown, and each intent the router sends (a NavPage under
 * NavigationHelper.KEY_NAV_PAGE) switches to its tab. The subclass's @Subscribe methods receive
 * EventBus events while it exists.
 */
abstract class BaseActivity : AppCompatActivity() {

    private val resultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { onActivityResult(it) }

    /** The tabs' shared state: the home tab's visibility and the refresh after a login. */
    private val mainViewModel by lazy { ViewModelProvider(this)[MainViewModel::class.java] }

    /** True while the home data is being loaded. */
    protected var isRefreshing = false
        private set

    /** The bottom-bar item of the tab shown; applied once the subclass has built its bar (after onCreate). */
    private var selection: (() -> Unit)? = null
    private var barReady = false

    /** The page shown and the one before it (where the Fund page's back returns: restoreTab). */
    private var currentPage: NavPage? = null
    private var previousPage: NavPage? = null

    abstract fun getContainerView(): View
    abstract fun getHomePresenter(): BaseNavigationBarManager
    abstract fun getMenuPresenter(): Fragment
    abstract fun getCategoryPresenter(): Fragment

    /** Loads the home data. */
    abstract fun refreshData()

    /** Rebuilds the bottom bar from the current configuration. */
    abstract fun refreshBottomNav()

    /** Called when the activity is started without a page to show. */
    abstract fun onEmptyHook()

    /** The home tab is to show [category]; [s] is the firm code of a sub-category, if any. */
    abstract fun onCategorySelected(category: HomeFirstLevelMenuCategory, s: String?)

    /** The result of a screen started with [startForResult]. */
    abstract fun onActivityResult(result: ActivityResult)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        startMessageService()
        showJackpotNotices(this)
    }

    /** The timeline poll (balance, notices, red dots) runs while the main screen is in use. */
    private fun startMessageService() {
        startService(Intent(this, UserMessageService::class.java))
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        barReady = true
        selection?.invoke()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /** Called by the subclass once its content view is set: shows the requested tab and loads. */
    protected fun initBaseViews() {
        val page = pageOf(intent)
        if (page == null) onEmptyHook()
        showPage(page ?: NavPage.Main.Home(), intent)
        refreshData()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        pageOf(intent)?.let { showPage(it, intent) }
    }

    fun startForResult(intent: Intent) = resultLauncher.launch(intent)

    fun setRefreshing(refreshing: Boolean) {
        isRefreshing = refreshing
    }

    fun showLoading() = LoadingHelper.show(this)

    fun hideLoading() = LoadingHelper.hide(this)

    fun handleError(error: ErrorOutput?) {
        hideLoading()
        setRefreshing(false)
        error?.msg?.takeIf { it.isNotBlank() }?.let { ToastUtils.show(this, it) }
    }

    /** After a login or logout: the bottom bar and the home data are loaded again. */
    fun reloadHome() {
        startMessageService()
        refreshBottomNav()
        if (barReady) selection?.invoke()
        if (!isRefreshing) refreshData()
        mainViewModel.refresh()
    }

    private fun pageOf(intent: Intent?): NavPage? = intent?.getParcelableExtra(NavigationHelper.KEY_NAV_PAGE)

    private fun showPage(page: NavPage, intent: Intent?) {
        if (page != currentPage) previousPage = currentPage.also { currentPage = page }
        when (page) {
            NavPage.Main.Mine -> {
                showTab(getCategoryPresenter())
                select(AdditionalSelectionType.MINE.itemName)
            }

            is NavPage.Main.Home -> {
                showTab(getMenuPresenter())
                select(
                    when (page.category) {
                        is HomeFirstLevelMenuCategory.Main.DZ_LOBBY -> AdditionalSelectionType.DZ_LOBBY
                        HomeFirstLevelMenuCategory.GameMenu.ONSEXY -> AdditionalSelectionType.CASINO_LOBBY
                        else -> AdditionalSelectionType.HOME
                    }.itemName
                )
                onCategorySelected(page.category, intent?.getStringExtra(KEY_FIRM_CODE))
            }

            is NavPage.Main -> {
                val tabClass = AppConfig.mainTabFragmentClass(page.javaClass)
                if (tabClass == null) {
                    Log.w("BaseActivity", "no tab fragment for ${page.javaClass.simpleName} in this build")
                    return
                }
                showTab(tabFragment(tabClass, page, intent))
                select(
                    when (page) {
                        NavPage.Main.Fund -> AdditionalSelectionType.FUND.itemName
                        is NavPage.Main.Discovery -> AdditionalSelectionType.DISCOVERY_LOBBY.itemName
                        else -> "LOTTERY"
                    }
                )
            }

            else -> Unit
        }
    }

    /** Marks the bar's [item] (none when the bar lacks it), now or once the bar is built. */
    private fun select(item: String) {
        selection = {
            getHomePresenter().deselectAll()
            if (getHomePresenter().hasItem(item)) getHomePresenter().selectItem(item)
        }
        if (barReady) selection?.invoke()
    }

    /**
     * The tab's fragment, made once: its arguments are the intent's extras with the page and the
     * page's own flags (is_from_bottom_nav; show_history, from_bottom_nav).
     */
    private fun tabFragment(tabClass: Class<out Fragment>, page: NavPage, intent: Intent?): Fragment =
        supportFragmentManager.findFragmentByTag(tabClass.simpleName)
            ?: supportFragmentManager.fragmentFactory.instantiate(classLoader, tabClass.name).apply {
                arguments = Bundle(intent?.extras ?: Bundle.EMPTY).apply {
                    putParcelable(NavigationHelper.KEY_NAV_PAGE, page)
                    when (page) {
                        is NavPage.Main.Discovery -> putBoolean("is_from_bottom_nav", page.isFromBottomNav)
                        is NavPage.Main.LotteryGame -> {
                            putBoolean("show_history", page.showHistory)
                            putBoolean("from_bottom_nav", page.fromBottomNav)
                        }
                        else -> Unit
                    }
                }
            }

    /** The Fund page's back button: hides the Fund tab (restoreTab then shows the page before it). */
    fun hideMoneyPage() {
        val fm = supportFragmentManager
        val transaction = fm.beginTransaction()
        fm.fragments.filter { it.id == getContainerView().id && it.isVisible }.forEach { transaction.hide(it) }
        transaction.commitNowAllowingStateLoss()
    }

    /** Shows again the page shown before the current one (the home tab when there is none). */
    fun restoreTab() = showPage(previousPage?.takeIf { it != currentPage } ?: NavPage.Main.Home(), null)

    /** Shows [fragment] in the container view and hides the other tab. */
    private fun showTab(fragment: Fragment) {
        val fm = supportFragmentManager
        val tag = fragment.javaClass.simpleName
        val shown = fm.findFragmentByTag(tag) ?: fragment
        val transaction = fm.beginTransaction()
        fm.fragments.filter { it !== shown && it.id == getContainerView().id }.forEach { transaction.hide(it) }
        if (shown.isAdded) transaction.show(shown) else transaction.add(getContainerView().id, shown, tag)
        transaction.commitNowAllowingStateLoss()
        mainViewModel.setHomeVisible(shown === getMenuPresenter())
    }

    companion object {
        /** The firm whose games a Main.Home(GameMenu.DZ/BY) page opens on. */
        const val KEY_FIRM_CODE = "third_game_firm_code"
    }
}
