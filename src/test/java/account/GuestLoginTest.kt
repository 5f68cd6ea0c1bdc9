package account

import com.fuzh.vnsx3.vnsxv3.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager
import org.sytavik.wbpalmstar.uex11818.custom.NewRegisterActivity
import testsupport.App
import testsupport.AppRule

/** Job 6: a guest plays without an account, from the register screen that the Agent tab's rules page opens. */
@RunWith(RobolectricTestRunner::class)
class GuestLoginTest {

    @get:Rule
    val app = AppRule()

    private fun text(id: Int) = app.context.getString(id)

    @Test
    fun playAsGuestLogsInAGuestAndTheMineTabShowsIt() {
        app.state.bottomBar("HOME" to "Home", "AGENT" to "Agent", "MINE" to "Mine")
        app.state.config["displayAgentRegister"] = "1"
        val main = app.launchToMain()
        val register = App.tap(app, App.tap(app, main, "Agent"), text(R.string.social_agent_register))
        assertEquals(NewRegisterActivity::class.java, register.javaClass)

        App.click(register, text(R.string.register_guest_login))

        App.waitUntil("the guest login") { LoginManager.isLogin() }
        val guest = app.state.userByToken(LoginManager.loadToken())!!
        assertEquals(1, guest.profile["testFlag"])
        // the home page's intent goes to the main screen, whose Mine tab then shows the guest
        assertTrue(App.follow(app) === main)
        App.tap(app, main, "Mine")
        App.waitUntil("the Mine tab to show ${guest.account} (it shows ${App.screenTexts(main)})") {
            App.screenTexts(main).contains(guest.account)
        }
    }
}
