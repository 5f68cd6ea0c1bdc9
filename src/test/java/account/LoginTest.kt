/*
 * Robolectric tests of logging in against the backend held by AppRule. Each test starts the app,
 * reaches LoginActivity from the Mine tab or the Home toolbar, fills the account and password and
 * submits. It then waits on LoginManager or on the dialogs shown. AccountRoutes' recorded data
 * (login failures, picture codes) shows what reached the backend. Two tests skip the form and
 * launch with a session made by AccountSupport.logIn, then check the Home toolbar.
 */
package account

import android.app.Activity
import android.view.View
import android.widget.TextView
import app.login.LoginActivity
import home.Home
import com.fuzh.vnsx3.vnsxv3.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.login_register.component.CustomEditText
import stubs.backend.AccountRoutes
import testsupport.AccountSupport.ACCOUNT
import testsupport.AccountSupport.PASSWORD
import testsupport.AccountSupport
import testsupport.App
import testsupport.AppRule

/**
 * Jobs 1, 2 and the picture code: the login screen reached from the Mine tab's guest entry, its form
 * (LoginRegisterDialog) against the stand-in backend.
 */
@RunWith(RobolectricTestRunner::class)
class LoginTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own AppRule with its own
     * config, users and backend data.
     */
    @get:Rule
    val app = AppRule()

    private fun text(id: Int) = app.context.getString(id)

    /** Starts the app and opens the login screen the way a guest does (Mine tab → "Log in / Register"). */
    private fun openLogin(): Pair<Activity, LoginActivity> {
        val main = app.launchToMain()
        App.tap(app, main, "Mine")
        val login = App.tap(app, main, text(R.string.mine_guest))
        App.idle()
        // The cast fails at once if the guest entry opens any other activity; idle lets the login
        // screen finish starting before its fields are looked up.
        return main to (login as LoginActivity)
    }

    private fun fill(login: Activity, account: String, password: String) {
        login.findViewById<CustomEditText>(R.id.edit_id).setContent(account)
        login.findViewById<CustomEditText>(R.id.edit_pw).setContent(password)
        // Runs pending main-looper work from the text changes before the test clicks anything.
        App.idle()
    }

    @Test
    fun wrongPasswordShowsTheBackendsErrorAndEmptyFieldsTheFormsMessage() {
        AccountSupport.register(app.backend)
        val (_, login) = openLogin()

        // empty password: the form's own message, nothing sent
        fill(login, ACCOUNT, "")
        App.click(login, text(R.string.login_submit))
        App.idle()
        assertTrue(App.screenTexts(login).contains(text(R.string.input_required)))
        // No loginFails entry for ACCOUNT shows the empty-password submit never reached the
        // backend; only the form's own message showed.
        assertEquals(null, AccountRoutes.data(app.backend).loginFails[ACCOUNT])

        // wrong password: the backend's message, still logged out
        fill(login, ACCOUNT, "wrong-pass")
        App.click(login, text(R.string.login_submit))
        // The backend's answer arrives asynchronously, so the test polls the dialogs and matches
        // the message by substring.
        App.waitUntil("the backend's error (dialogs show ${App.dialogTexts()})") {
            App.dialogTexts().any { it.contains("Incorrect account or password") }
        }
        assertFalse(LoginManager.isLogin())
        assertFalse(login.isFinishing)
        // Exactly one failure: the earlier empty-password click sent nothing.
        assertEquals(1, AccountRoutes.data(app.backend).loginFails[ACCOUNT])
    }

    @Test
    fun withThePictureCodeOnTheShownCodeLogsInAndAWrongOneIsRefused() {
        // With the picture code on, opening the login screen fetches one, and the backend stores
        // it in validCodes under an identity key.
        app.state.config["enableValidCode"] = "1"
        AccountSupport.register(app.backend)
        val (_, login) = openLogin()
        val codes = AccountRoutes.data(app.backend).validCodes
        App.waitUntil("the picture code") { codes.size == 1 }
        val identity = codes.keys.single()
        val code = codes.getValue(identity)

        fill(login, ACCOUNT, PASSWORD)
        // Types a code that surely differs from the stored one: 1111 if the real code is 0000,
        // otherwise 0000.
        login.findViewById<CustomEditText>(R.id.edit_verification_code).setContent(if (code == "0000") "1111" else "0000")
        App.click(login, text(R.string.login_submit))
        App.waitUntil("the wrong code refused (dialogs show ${App.dialogTexts()})") {
            App.dialogTexts().any { it.contains("Incorrect verification code") }
        }
        assertFalse(LoginManager.isLogin())

        // a code is good once: the refresh button shows a new one
        login.findViewById<android.view.View>(R.id.btn_refresh).performClick()
        // Waits for both a new identity and the progress view to stop showing; reading validCodes
        // earlier could return the spent code.
        App.waitUntil("a new picture code shown") {
            codes.keys.singleOrNull().let { it != null && it != identity } &&
                login.findViewById<android.view.View>(R.id.progress_code).visibility != android.view.View.VISIBLE
        }
        login.findViewById<CustomEditText>(R.id.edit_verification_code).setContent(codes.values.single())
        App.click(login, text(R.string.login_submit))
        App.waitUntil("the login") { LoginManager.isLogin() }
    }

    /** The Home toolbar of a logged-in user: no "Log in", the balance shown. */
    private fun toolbarShowsUser(main: Activity, balance: String) =
        !main.findViewById<View>(R.id.tvLogin).isShown &&
            main.findViewById<TextView>(R.id.tvBalance).let { it.isShown && it.text.contains(balance) }

    @Test
    fun accountAndPasswordLogInFromTheHomeToolbarShowTheUserOnHomeAndTheMineTab() {
        // register returns the backend's user record, so the balance is set before launch and then
        // checked as "250" on the toolbar and the Mine tab.
        AccountSupport.register(app.backend).balance = 250.0
        val main = app.launchToMain()
        val login = App.tap(app, main, text(R.string.home_login)) as LoginActivity
        App.idle()

        fill(login, ACCOUNT, PASSWORD)
        App.click(login, text(R.string.login_submit))

        App.waitUntil("the login") { LoginManager.isLogin() }
        // the home page's intent goes to the main screen, which comes back to the front (the login screen is cleared off)
        App.follow(app)
        // Robolectric does not drive activity lifecycles by itself, so the main screen's
        // controller is resumed by hand to bring it back to the front.
        app.controllers.first { it.get() === main }.resume()
        // the main screen's refresh: the toolbar, quick deposit and the side menu of the logged-in user
        App.waitUntil("the Home toolbar to show the user (it shows ${App.screenTexts(main)})") { toolbarShowsUser(main, "250") }
        // Opens the floating menu, then waits for its quick deposit entry to appear.
        App.click(main, text(R.string.home_fab_menu))
        App.waitUntil("the quick deposit entry") { text(R.string.home_fab_quick_deposit) in App.screenTexts(main) }
        // The side menu of the logged-in user must list Yuebao.
        Home.openMenu(main)
        assertTrue(App.texts(main.findViewById(R.id.menu_fragment_container)).contains("Yuebao"))

        App.tap(app, main, "Mine")
        App.waitUntil("the Mine tab to show the user (it shows ${App.screenTexts(main)})") {
            App.screenTexts(main).let { it.contains(ACCOUNT) && it.any { t -> t.contains("250") } }
        }
        // The guest entry text must be gone from the Mine tab.
        assertFalse(App.screenTexts(main).contains(text(R.string.mine_guest)))
    }

    @Test
    fun aKeptSessionLaunchesWithTheUsersBalanceOnHome() {
        AccountSupport.register(app.backend).balance = 777.0
        // Makes a session before launch, so the app starts logged in without the form.
        AccountSupport.logIn(app.backend)
        val main = app.launchToMain()
        App.waitUntil("the Home toolbar to show the balance (it shows ${App.screenTexts(main)})") { toolbarShowsUser(main, "777") }
    }

    @Test
    fun aKeptTokenTheBackendNoLongerAcceptsLaunchesAsAGuest() {
        // The session from logIn is logged out on the backend before launch. The app must then
        // start as a guest: isLogin is false at once, and the toolbar's login view appears.
        AccountSupport.logIn(app.backend).let { app.state.logout(it.token!!) }
        val main = app.launchToMain()
        assertFalse(LoginManager.isLogin())
        App.waitUntil("the Home toolbar of a guest (it shows ${App.screenTexts(main)})") {
            main.findViewById<View>(R.id.tvLogin).isShown
        }
    }
}
