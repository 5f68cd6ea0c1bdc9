package missions

import com.fuzh.vnsx3.vnsxv3.R
import org.sytavik.wbpalmstar.uex11818.base.data.manager.SPPopUpMessage
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.missioncenter.MissionCenterActivity
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.missioncenter.RewardRecoveryActivity
import testsupport.App
import testsupport.AppRule

/** The mission centre as a user reaches it: the main screen's Discover tab, its Missions entry (NavPage.Others.Quest). */
fun openMissionCentre(app: AppRule): MissionCenterActivity {
    // the home page's missions popup was answered today already (else it may cover the tabs when it comes)
    SPPopUpMessage(app.context).setMissionLastTime()
    val main = app.launchToMain()
    App.tap(app, main, app.context.getString(R.string.nav_discover))
    val screen = App.tap(app, main, app.context.getString(R.string.quest))
    return screen as? MissionCenterActivity ?: throw AssertionError(App.describe(screen))
}

/** Reward recovery as a user reaches it: the mission centre's floating retrieve button. */
fun openRewardRecovery(app: AppRule): RewardRecoveryActivity {
    val centre = openMissionCentre(app)
    centre.binding.ivRetrieve.performClick()
    val screen = App.follow(app, centre)
    return screen as? RewardRecoveryActivity ?: throw AssertionError("the retrieve button opened ${screen?.let(App::describe)}")
}
