package app.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.journeyapps.barcodescanner.CaptureActivity
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity.HomeFirstLevelMenuCategory
import android.os.Bundle
import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager
import android.util.Log
import app.appearance.AppConfig
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ThirdGameOutput
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.NavPage
import org.sytavik.wbpalmstar.uex11818.base.ui.common.page.WebActivity
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.promotion.activity.roulette.RouletteDetailActivity
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.NavigationState

/**
 * The app's router: sends the user to a [NavPage].
 * - the Main pages (the bottom bar's tabs) go to the main activity (AppConfig.setMainActivityClass),
 *   brought to the front if it runs (its onNewIntent reads the page);
 * - every other page goes to the screen the route table names (AppConfig.setRoutes,
 *   app.route.RouteKeys). A page without a screen in this build is logged and ignored.
 * The page travels in the intent under [KEY_NAV_PAGE], with the caller's extras beside it.
 * Version B calls the same router NavigationUtil (its imports alias this one).
 */
object NavigationHelper {

    const val KEY_NAV_PAGE = "nav_page"
    const val KEY_ACTIVITY_STACKABLE = "is_activity_stackable"
    private const val TAG = "NavigationHelper"

    fun navigate(context: Context?, page: NavPage, bundle: Bundle? = null) {
        if (context == null) return
        NavigationState.setLastPage(page)
        when (page) {
            is NavPage.Main -> {
                val main = AppConfig.mainActivityClass()
                if (main == null) {
                    Log.w(TAG, "no main activity registered for $page")
                    return
                }
                start(context, main, page, bundle, Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            }

            is NavPage.Others.CustomerService -> openCustomerService(context)

            else -> {
                val target = AppConfig.routes()[page.javaClass]
                if (target == null) {
                    Log.w(TAG, "no screen for ${page.javaClass.simpleName} in this build")
                    return
                }
                val extras = Bundle(bundle ?: Bundle.EMPTY)
                if (page is NavPage.Others.ThirdGame) {
                    extras.putString("firm_type", page.firmType)
                    extras.putString("firm_code", page.firmCode)
                    extras.putString("game_code", page.gameCode)
                }
                start(context, target, page, extras, 0)
            }
        }
    }

    /**
     * The login screen. With [isActivityStackable] it just closes after a login, back to the
     * caller; otherwise it goes on to the home page.
     */
    fun openLogin(context: Context?, isActivityStackable: Boolean = false) {
        navigate(context, NavPage.Auth.Login, Bundle().apply {
            putBoolean(KEY_ACTIVITY_STACKABLE, isActivityStackable)
        })
    }

    fun openRegister(context: Context?) {
        navigate(context, NavPage.Auth.Register)
    }

    /**
     * The backup app's entry (ThemeManager.isBackupApp()): this build has no screen of its own for it,
     * so it opens on the home page like the main app.
     */
    fun openEntry(activity: Activity) {
        navigate(activity, NavPage.Main.Home())
    }

    /** The roulette page (home's floating button and popup); a guest sees it with the login prompt. */
    fun openRoulette(activity: Activity) {
        activity.startActivity(Intent(activity, RouletteDetailActivity::class.java))
    }

    /** The discovery page's search: the games are found in the home tab's game lists. */
    fun openSearch(context: Context?) {
        navigate(context, NavPage.Main.Home(HomeFirstLevelMenuCategory.Main.HOME(true)))
    }

    /** The discovery page's scan: the QR code scanner. */
    fun openScan(context: Context?) {
        context ?: return
        val intent = Intent(context, CaptureActivity::class.java)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /** The promotions page, where a recommended activity (type 8) is shown (home's recommended row). */
    fun openActivityPage(context: Context?) {
        navigate(context, NavPage.Others.Promotion)
    }

    /** A bonus's details: the promotions page on its Rewards tab (the promotions' type 9). */
    fun openBonusDetail(context: Context?, activityId: String) {
        navigate(context, NavPage.Others.Promotion, Bundle().apply { putInt("promotion_tab", 2); putString("activity_id", activityId) })
    }

    /** The promotions page (a recommended activity of type 8). */
    fun openPromotionPage(activity: Activity) {
        navigate(activity, NavPage.Others.Promotion)
    }

    /** A recommended activity of type 17: its page is the promotions page. */
    fun openActivity17(activity: Activity) {
        navigate(activity, NavPage.Others.Promotion)
    }

    /**
     * The page of a promotion by its activity type: 3 the relief fund (of [activityId]), 99 the
     * third-party rebate, "roulette" the roulette page; the others are shown on the promotions
     * page until their own pages are in the build.
     */
    fun openActivityType(context: Context?, activityType: String?, activityId: String? = null) {
        when (activityType) {
            "3" -> context?.let {
                val intent = Intent(it, org.sytavik.wbpalmstar.uex11818.base.ui.normal.promotion.activity.relief_fund.DranoDorActivity::class.java)
                if (it !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                it.startActivity(intent.putExtra("activity_id", activityId.orEmpty()))
            }
            "99" -> navigate(context, NavPage.Others.ThirdRebate)
            "roulette" -> context?.let {
                val intent = Intent(it, RouletteDetailActivity::class.java)
                if (it !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                it.startActivity(intent)
            }
            "returnEvent" -> context?.let {
                val intent = Intent(it, org.sytavik.wbpalmstar.uex11818.base.ui.normal.returnevent.ReturnEventActivity::class.java)
                if (it !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                it.startActivity(intent)
            }
            else -> navigate(context, NavPage.Others.Promotion)
        }
    }

    /** Opens [target] with the extras [extras] builds (version B's form); nothing when there is no such screen. */
    fun start(context: Context, target: Class<out Activity>?, extras: () -> Bundle) {
        if (target == null) return
        val intent = Intent(context, target).putExtras(extras())
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /** [start] under version B's other name. */
    fun openActivity(context: Context, target: Class<out Activity>?, extras: () -> Bundle) = start(context, target, extras)

    /** [start] for a result (request code 0). */
    fun openActivityForResult(activity: Activity, target: Class<out Activity>?, extras: () -> Bundle) {
        if (target == null) return
        activity.startActivityForResult(Intent(activity, target).putExtras(extras()), 0)
    }

    /** Closes [activity]. */
    fun close(activity: Activity) = activity.finish()

    /** Back to the main screen's home tab, closing the screens above it. */
    fun navigateHome(activity: Activity) = navigate(activity, NavPage.Main.Home())

    private fun start(context: Context, target: Class<out Activity>, page: NavPage, extras: Bundle?, flags: Int) {
        val intent = Intent(context, target).putExtra(KEY_NAV_PAGE, page)
        extras?.let { intent.putExtras(it) }
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(flags)
        context.startActivity(intent)
    }
}

/** [NavigationHelper.navigate] from a context. */
fun Context.navigateTo(page: NavPage, bundle: Bundle? = null): Unit = NavigationHelper.navigate(this, page, bundle)

/** [NavigationHelper.openLogin] from a context. */
fun Context.toLogin(isActivityStackable: Boolean = false): Unit = NavigationHelper.openLogin(this, isActivityStackable)

/** An outside page shown inside the app, under [title]. */
fun Context.openWebView(url: String, title: String?) {
    val intent = Intent(this, WebActivity::class.java)
        .putExtra(WebActivity.KEY_URL, url)
        .putExtra(WebActivity.KEY_TITLE, title)
    if (this !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    startActivity(intent)
}

/** The lobby game of a third-party firm; a null firm (not configured) does nothing. */
fun Context.openGameFirm(firm: ThirdGameOutput.GameFirm?) {
    firm ?: return
    navigateTo(NavPage.Others.ThirdGame(firm.firmType, firm.firmCode, firm.gameCode))
}
