/*
 * Holds a single read-only table that maps a NavPage subclass to the activity that displays it,
 * keyed by the page's Class object. Two keys can share a screen: Notice and Announce both open
 * MyMessageActivity. A NavPage with no entry has no screen in this table. Entries are only read,
 * never changed after creation.
 */
package app.route

import android.app.Activity
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.NavPage

/**
 * The route table configure() hands to AppConfig.setRoutes: which screen shows each NavPage that
 * the main activity does not show itself (NavigationHelper sends Main.Home and Main.Mine there).
 * A screen is added here by the code that brings it into the build, as
 * `NavPage.Others.Quest::class.java to MissionCenterActivity::class.java`.
 */
object RouteKeys {
    /**
     * mapOf keeps the last entry when a key repeats, so adding a page that is already listed
     * silently replaces its screen. Each value has to be an Activity subclass for the declared
     * type to compile.
     */
    val routes: Map<Class<out NavPage>, Class<out Activity>> = mapOf(
        NavPage.Auth.Login::class.java to app.login.LoginActivity::class.java,
        NavPage.Auth.Register::class.java to org.sytavik.wbpalmstar.uex11818.custom.NewRegisterActivity::class.java,
        NavPage.Others.VersionUpdate::class.java to lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.version_update.AppVersionUpdateActivity::class.java,
        NavPage.Others.ThirdGame::class.java to org.sytavik.wbpalmstar.uex11818.base.ui.normal.game.third_game.ThirdGameActivity::class.java,
        NavPage.Others.JoinCooperation::class.java to org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.join_cooperation.JoinCooperationActivity::class.java,
        NavPage.Others.RegisterAgentRule::class.java to lanbezo.zywx.wbpalmstar.uex11818.ui.normal.register.RegisterAgentRuleActivity::class.java,
        NavPage.Others.Marketing::class.java to lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.member_popularize.FullPromotionActivity::class.java,
        NavPage.Others.Vip::class.java to lanbezo.zywx.wbpalmstar.uex11818.ui.common.page.vip.VipActivity::class.java,
        NavPage.Others.Quest::class.java to org.sytavik.wbpalmstar.uex11818.base.ui.normal.missioncenter.MissionCenterActivity::class.java,
        NavPage.Others.Notice::class.java to org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.my_message.MyMessageActivity::class.java,
        NavPage.Others.Announce::class.java to org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.my_message.MyMessageActivity::class.java,
        NavPage.Others.Yuebao::class.java to org.sytavik.wbpalmstar.uex11818.base.ui.normal.yuebao.YueBaoActivity::class.java,
        NavPage.Others.ThirdRebate::class.java to org.sytavik.wbpalmstar.uex11818.base.ui.normal.thirdrebate.ThirdRebateActivity::class.java,
        NavPage.Others.Promotion::class.java to org.sytavik.wbpalmstar.uex11818.base.ui.normal.promotion.PromotionActivity::class.java,
        NavPage.Others.Product::class.java to org.sytavik.wbpalmstar.uex11818.base.ui.normal.melnovik.MelnoVikActivity::class.java,
        NavPage.Others.GarreLin::class.java to org.sytavik.wbpalmstar.uex11818.ui.free_spin.GarreLinActivity::class.java,
        NavPage.Others.Chat::class.java to lanbezo.zywx.wbpalmstar.uex11818.ui.normal.chat.ChatGroupListActivity::class.java,
    )
}
