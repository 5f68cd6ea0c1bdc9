/*
 * Robolectric tests of Facebook login. The backend's channel config offers Facebook. The test taps
 * the button, takes the intent the Facebook SDK starts for FacebookActivity, and hands back a
 * token result built from that request. The backend keys bindings as "facebook:" plus the token. A
 * token already bound logs that account in; a new one opens the register-completion dialog, and
 * submitting it binds the identity and logs the new account in.
 */
package account

import android.app.Activity
import android.content.Intent
import app.login.LoginActivity
import com.facebook.AccessToken
import com.facebook.AccessTokenSource
import com.facebook.login.LoginClient
import com.facebook.login.LoginFragment
import com.fuzh.vnsx3.vnsxv3.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.login_register.component.CustomEditText
import stubs.backend.AccountRoutes
import testsupport.AccountSupport
import testsupport.AccountSupport.ACCOUNT
import testsupport.App
import testsupport.AppRule

/**
 * Job 5: Facebook sign-in from the login screen. Facebook's own login screen is out of reach: the test
 * answers for it with the result the SDK's activity hands back (a signed-in token); the stand-in
 * backend takes that token as the Facebook identity.
 */
@RunWith(RobolectricTestRunner::class)
class ThirdLoginTest {

    @get:Rule
    val app = AppRule()

    private fun text(id: Int) = app.context.getString(id)

    /** The login screen (Mine tab → "Log in / Register") with Facebook offered by the backend's channel config. */
    private fun openLogin(): LoginActivity {
        // This channel entry makes the login screen show the Facebook button, which the wait below
        // depends on.
        AccountRoutes.data(app.backend).thirdChannels +=
            mutableMapOf("thirdChannel" to "2", "appId" to "1234567890", "clientToken" to "stand-in-token", "isEnable" to true)
        val main = app.launchToMain()
        App.tap(app, main, "Mine")
        val login = App.tap(app, main, text(R.string.mine_guest)) as LoginActivity
        App.waitUntil("the Facebook button") { login.findViewById<android.view.View>(R.id.btn_facebook_login).visibility == android.view.View.VISIBLE }
        return login
    }

    /** Taps Facebook and answers for Facebook's login activity with [token]. */
    private fun signInWithFacebook(login: Activity, token: String) {
        App.click(login, text(R.string.login_facebook))
        // Robolectric records the activity started for a result instead of running it, so the test
        // reads that request and answers it.
        val request = shadowOf(login).nextStartedActivityForResult
        assertEquals("com.facebook.FacebookActivity", request.intent.component?.className)
        // The SDK's own login request is carried inside the intent; its application id and
        // permissions are reused so the token matches what was asked for.
        val loginRequest = request.intent.getBundleExtra(LoginFragment.REQUEST_KEY)!!
            .getParcelable<LoginClient.Request>(LoginFragment.EXTRA_REQUEST)!!
        val accessToken = AccessToken(token, loginRequest.applicationId, "fb-user", loginRequest.permissions,
            null, null, AccessTokenSource.WEB_VIEW, null, null, null)
        // createTokenResult wraps the token as a successful login result, under the key the SDK
        // reads back.
        val answer = Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(loginRequest, accessToken))
        // Delivers the answer as if FacebookActivity had finished with RESULT_OK.
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK, answer)
        App.idle()
    }

    @Test
    fun facebookAccountBoundToAUserLogsThatUserIn() {
        AccountSupport.register(app.backend)
        // Binds the Facebook identity "fb-known" to the registered ACCOUNT before login, so
        // signing in must log that account in.
        AccountRoutes.data(app.backend).thirdBindings["facebook:fb-known"] = ACCOUNT
        val login = openLogin()

        signInWithFacebook(login, "fb-known")

        App.waitUntil("the login") { LoginManager.isLogin() }
        assertEquals(ACCOUNT, app.state.userByToken(LoginManager.loadToken())?.account)
    }

    @Test
    fun newFacebookAccountCompletesRegistrationAndIsLoggedIn() {
        val login = openLogin()

        signInWithFacebook(login, "fb-new")

        App.waitUntil("the register-completion dialog (dialogs show ${App.dialogTexts()})") {
            App.dialogTexts().contains(text(R.string.register_complete_title))
        }
        // Still logged out: an unbound identity must complete the form first.
        assertFalse(LoginManager.isLogin())
        val form = App.dialogs().last().window!!.decorView
        form.findViewById<CustomEditText>(R.id.edit_id).setContent("fbuser01")
        form.findViewById<CustomEditText>(R.id.edit_pw).setContent("secret123")
        form.findViewById<CustomEditText>(R.id.edit_confirm_pw).setContent("secret123")
        App.idle()
        App.click(null, text(R.string.register_complete_submit))

        App.waitUntil("the login (dialogs show ${App.dialogTexts()})") { LoginManager.isLogin() }
        // Submitting the form bound the new Facebook identity to fbuser01.
        assertEquals("fbuser01", AccountRoutes.data(app.backend).thirdBindings["facebook:fb-new"])
    }
}
