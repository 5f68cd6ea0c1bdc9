package org.sytavik.wbpalmstar.uex11818.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.common.LoadingHelper
import app.common.NavigationHelper
import app.common.ToastUtils
import org.greenrobot.eventbus.EventBus
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.NavPage
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity.HomeFirstLevelMenuCategory
import org.sytavik.wbpalmstar.uex11818.base.view.BaseNavigationBarManager
import org.sytavik.wbpalmstar.uex11818.base.view.BaseNavigationBarManager.AdditionalSelectionType

/**
 * Base of the main activity: the home tab (the menu presenter) and the mine tab (the category
 * presenter) share the container view, the bottom bar (the home presenter) marks the tab shown,
 * and each intent the router sends (a NavPage under NavigationHelper.KEY_NAV_PAGE) switches to
 * its tab. The subclass's @Subscribe methods receive EventBus events while it exists.
 */
abstract class BaseActivity : AppCompatActivity() {

    private val resultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { onActivityResult(it) }

    /** True while the home data is being loaded. */
    protected var isRefreshing = false
        private set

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
        refreshBottomNav()
        if (!isRefreshing) refreshData()
    }

    private fun pageOf(intent: Intent?): NavPage? = intent?.getParcelableExtra(NavigationHelper.KEY_NAV_PAGE)

    private fun showPage(page: NavPage, intent: Intent?) {
        when (page) {
            NavPage.Main.Mine -> {
                showTab(getCategoryPresenter())
                getHomePresenter().setAdditionalSelection(AdditionalSelectionType.MINE)
            }

            is NavPage.Main.Home -> {
                showTab(getMenuPresenter())
                getHomePresenter().setAdditionalSelection(
                    when (page.category) {
                        is HomeFirstLevelMenuCategory.Main.DZ_LOBBY -> AdditionalSelectionType.DZ_LOBBY
                        HomeFirstLevelMenuCategory.GameMenu.ONSEXY -> AdditionalSelectionType.CASINO_LOBBY
                        else -> AdditionalSelectionType.HOME
                    }
                )
                onCategorySelected(page.category, intent?.getStringExtra(KEY_FIRM_CODE))
            }

            else -> Unit
        }
    }

    /** Shows [fragment] in the container view and hides the other tab. */
    private fun showTab(fragment: Fragment) {
        val fm = supportFragmentManager
        val tag = fragment.javaClass.simpleName
        val shown = fm.findFragmentByTag(tag) ?: fragment
        val transaction = fm.beginTransaction()
        fm.fragments.filter { it !== shown && it.id == getContainerView().id }.forEach { transaction.hide(it) }
        if (shown.isAdded) transaction.show(shown) else transaction.add(getContainerView().id, shown, tag)
        transaction.commitNowAllowingStateLoss()
    }

    companion object {
        /** The firm whose games a Main.Home(GameMenu.DZ/BY) page opens on. */
        const val KEY_FIRM_CODE = "third_game_firm_code"
    }
}
