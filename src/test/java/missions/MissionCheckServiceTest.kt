package missions

import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.missioncenter.service.MissionCheckService
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testsupport.AccountSupport
import testsupport.App
import testsupport.AppRule

/** The mission check service: nothing in the app starts it yet, so the test starts it as Android would. */
@RunWith(RobolectricTestRunner::class)
class MissionCheckServiceTest {

    @get:Rule
    val app = AppRule()

    @Test
    fun theServiceAsksTheServerToCheckTheQuestsOfTheUserLoggedIn() {
        synchronized(app.state) { app.state.config["missionCenterOpen"] = "1" } // the service runs only while the mission centre is open
        AccountSupport.logIn(app.backend)
        app.launchToMain()
        val service = Robolectric.buildService(MissionCheckService::class.java).create().startCommand(0, 1)
        App.waitUntil("the quest check") {
            synchronized(app.state) { app.state.user(AccountSupport.ACCOUNT)!!.records("questCheck").isNotEmpty() }
        }
        service.destroy()
    }
}
