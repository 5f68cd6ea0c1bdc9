/*
 * Tests linking a Facebook account from the profile's link-account page. The backend is given an
 * enabled third-party channel before the app starts. The test account registers and logs in
 * through the app's own login screen, reached from the guest entry, and then the Mine tab opens
 * the link-account page. Tapping Facebook starts the SDK's FacebookActivity for a result, which
 * the test captures and answers with facebookAnswers. The link is checked in the success dialog,
 * the page's bound label, the profile's facebookBindStatus and the backend's thirdBindings.
 */
package profile

import android.app.Activity
import android.content.Intent
import com.facebook.AccessToken
import com.facebook.AccessTokenSource
import com.facebook.login.LoginClient
import com.facebook.login.LoginFragment
import com.fuzh.vnsx3.vnsxv3.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.login_register.component.CustomEditText
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.my_profile.LinkAccountActivity
import profile.Mine.text
import stubs.backend.AccountRoutes
import testsupport.AccountSupport
import testsupport.App
import testsupport.AppRule

/**
 * Job 8: a Facebook account linked from the profile's link-account page shows as linked. Facebook's
 * login screen is out of reach: the test answers for it with the result the SDK's own activity returns.
 */
@RunWith(RobolectricTestRunner::class)
class LinkAccountTest {

    /**
     * Each test method gets a new AppRule, with its own backend and state.
     */
    @get:Rule
    val app = AppRule()

    /** What Facebook's login activity hands back for [request]: a signed-in token. */
    private fun facebookAnswers(request: Intent, token: String): Intent {
        // Reads the LoginClient.Request that the SDK packed into the intent under LoginFragment's
        // keys; the !!s fail the test when it is missing.
        val loginRequest = request.getBundleExtra(LoginFragment.REQUEST_KEY)!!.getParcelable<LoginClient.Request>(LoginFragment.EXTRA_REQUEST)!!
        // The token reuses the request's application id and permissions, so it answers exactly
        // what was asked for.
        val accessToken = AccessToken(token, loginRequest.applicationId, "fb-user-1", loginRequest.permissions, null, null, AccessTokenSource.WEB_VIEW, null, null, null)
        // The token result is packed under LoginFragment.RESULT_KEY, where the SDK's login
        // fragment reads its outcome back.
        return Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(loginRequest, accessToken))
    }

    @Test
    fun facebookAccountLinkedFromTheProfileShowsAsLinked() {
        // The channel is added before the app starts, so the login screen reads it when it loads
        // its sign-in channels.
        AccountRoutes.data(app.backend).thirdChannels +=
            mutableMapOf("thirdChannel" to "2", "appId" to "1234567890", "clientToken" to "stand-in-token", "isEnable" to true)
        // The account exists in the backend but the app starts with no one logged in.
        AccountSupport.register(app.backend)
        val main = app.launchToMain()
        App.tap(app, main, "Mine")

        // the guest logs in through the login screen, which also reads the sign-in channels
        val login = App.tap(app, main, text(R.string.mine_guest)).also { App.idle() }
        login.findViewById<CustomEditText>(R.id.edit_id).setContent(AccountSupport.ACCOUNT)
        login.findViewById<CustomEditText>(R.id.edit_pw).setContent(AccountSupport.PASSWORD)
        App.click(login, "Log in")
        App.waitUntil("the login") { LoginManager.isLogin() }
        App.follow(app)
        // The main screen's controller is resumed directly, so it refreshes as it would on
        // returning to it.
        app.controllers.first { it.get() === main }.resume()
        App.tap(app, main, "Mine")
        // The link-account entry is awaited because the tab fills in after its requests return.
        App.waitUntil("the Mine tab") { App.screenTexts(main).contains(text(R.string.link_account)) }

        val page = Mine.openPage<LinkAccountActivity>(app, main, text(R.string.link_account))
        App.click(page, "Facebook")
        val request = shadowOf(page).nextStartedActivityForResult
        assertEquals("com.facebook.FacebookActivity", request.intent.component?.className)
        // The reply comes back as RESULT_OK, which the app's login callback treats as a signed-in
        // user with token fb-token-42.
        shadowOf(page).receiveResult(request.intent, Activity.RESULT_OK, facebookAnswers(request.intent, "fb-token-42"))

        Mine.dialog(text(R.string.bind_success), button = text(R.string.confirm))
        App.waitUntil("Facebook shown as linked") { App.screenTexts(page).contains(text(R.string.bound)) }
        assertEquals("1", app.state.user(AccountSupport.ACCOUNT)!!.profile["facebookBindStatus"])
        // The backend keys each binding as the channel name and the token, joined by a colon.
        assertTrue(AccountRoutes.data(app.backend).thirdBindings.containsKey("facebook:fb-token-42"))
    }
}
