/*
 * Registers the app's concrete activity, fragment, dialog and view classes, the route table, API
 * path prefix and tab bar height with AppConfig, and stores three fragment classes in file-level
 * properties that AppInitializer hands out. configure() must run before
 * AppInitializer.toolbarFragmentClass() or homeFragmentClass() is read.
 * HomeBannerContainerFragment is registered both as AppConfig's home fragment and as the banner
 * container.
 */
package app.home3

import androidx.fragment.app.Fragment
import app.appearance.AppConfig
import display.DensityUtils
import app.home4.HomeBannerContainerFragment
import app.home4.HomeToolbarFragment
import app.nav.BottomNavBar
import app.nav.PushMsgDialog
import app.push.CustomerServiceStyler
import app.route.RouteKeys
import app.game.bet.GameBetFragment
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.NavPage
import app.setup.DefaultCallback
import app.setup.NavigationStyles
import kotlin.math.roundToInt
import org.sytavik.wbpalmstar.uex11818.origin_c.view.MainActivity

val defaultFragmentClass: Class<out Fragment>? = null
/**
 * Lateinit and set only inside configure(), so reading it earlier throws
 * UninitializedPropertyAccessException.
 */
lateinit var homeToolbarFragmentClass: Class<out Fragment?>
lateinit var bannerContainerFragmentClass: Class<out Fragment?>
/**
 * configure() never assigns this; the only shown writer is
 * AppInitializer.setCategoryContainerFragmentClass, which has to run before any read.
 */
lateinit var categoryContainerFragmentClass: Class<out Fragment?>

fun configure() {

    //主Activity
    AppConfig.setMainActivityClass(MainActivity::class.java)

    AppConfig.setDefaultCallback(DefaultCallback())

    //导航类型
    AppConfig.setNavigationStyle(NavigationStyles)

    //ToolbarFrag
    homeToolbarFragmentClass = HomeToolbarFragment::class.java

    //首页默认Tab页Fragment
    AppConfig.setHomeFragmentClass(HomeBannerContainerFragment::class.java)

    //推送框Fragment
    AppConfig.setPushDialogClass(PushMsgDialog::class.java)

    //Banner容器Fragment
    bannerContainerFragmentClass = HomeBannerContainerFragment::class.java
    AppConfig.setBannerEnabled(true)
    AppConfig.setCategoryEnabled(true)

    //版本B的Banner页（HomeBannerFragment）内嵌的小游戏列表
    AppConfig.setEmbeddedFragmentClass(org.sytavik.wbpalmstar.uex11818.custom.home.MiniListFragment::class.java)

    //底部导航栏
    AppConfig.setBottomNavBarClass(BottomNavBar::class.java)

    //VIP level badge (UserIdentityContainerView)
    AppConfig.setViewClass(app.mine.IdentityBadgeView::class.java)

    //客服选择框样式
    AppConfig.serviceLayoutClass = CustomerServiceStyler::class.java

    //路由
    AppConfig.setRoutes(RouteKeys.routes)
    // Each call pairs a NavPage.Main page type with the fragment class shown for that bottom tab.
    AppConfig.setMainTabFragmentClass(NavPage.Main.LotteryGame::class.java, GameBetFragment::class.java)
    AppConfig.setMainTabFragmentClass(NavPage.Main.Discovery::class.java, app.discovery.DiscoveryFragment::class.java)
    AppConfig.setMainTabFragmentClass(NavPage.Main.Fund::class.java, org.sytavik.wbpalmstar.uex11818.ui.money.MoneyFragment::class.java)

    //第三方登入：補全註冊視窗的「已有帳號」切換到的登入視窗
    AppConfig.setSwitchDialogClass(app.login.LoginRegisterDialog::class.java)

    //註冊頁與手機驗證碼視窗
    AppConfig.setRegisterActivityClass(org.sytavik.wbpalmstar.uex11818.custom.NewRegisterActivity::class.java)
    AppConfig.setOtpVerifyDialogClass(app.dialog.OtpVerifyDialog::class.java)

    //充值页
    AppConfig.setDepositActivity(org.sytavik.wbpalmstar.uex11818.base.ui.common.page.money.DepositActivity::class.java)

    //底部导航栏高度
    val tabBarHeightPx = (56 * DensityUtils.getDensity()).let {
        // Scales 56 dp to pixels and lifts a result strictly between 0 and 1 up to 1 so rounding
        // cannot give 0: density 0.01 gives 0.56 then 1, while density 2.75 gives 154 unchanged.
        if (it > 0 && it < 1) 1f else it
    }
    // Density 1.33 gives 74.48, which rounds to 74 px.
    AppConfig.setTabBarHeight(tabBarHeightPx.roundToInt())
    AppConfig.setApiPathPrefix("/v2")
}

/** The home screen's fragment classes as configure() and MyApplication set them. */
object AppInitializer {
    fun setCategoryContainerFragmentClass(clazz: Class<out Fragment?>) {
        categoryContainerFragmentClass = clazz
    }

    /**
     * Returns the class that configure() stored, and throws if configure() has not run.
     */
    fun toolbarFragmentClass(): Class<out Fragment?> = homeToolbarFragmentClass

    /** The home tab's content (a MainHomeFragment), registered as AppConfig's home fragment. */
    fun homeFragmentClass(): Class<out Fragment> =
        checkNotNull(AppConfig.homeFragmentClass()) { "configure() has not run" }
}
