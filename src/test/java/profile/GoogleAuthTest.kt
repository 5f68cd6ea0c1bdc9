/*
 * Tests binding and unbinding Google Authenticator from the Mine tab. googleAuthOn turns the
 * feature on in the backend config before each test. openForm opens the page and waits for the
 * secret key to show. code() computes the current TOTP through ProfileRoutes.totp for the
 * 30-second step of the present moment, matching what the backend checks. bind fills in the code
 * and password and taps bind. Outcomes are checked in dialogs, in page texts and in the profile's
 * googleCodeKeyBindStatus.
 */
package profile

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.fuzh.vnsx3.vnsxv3.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.googleauth.GoogleAuthActivity
import profile.Mine.text
import stubs.backend.ProfileRoutes
import testsupport.AccountSupport
import testsupport.App
import testsupport.AppRule

/** Job 7: Google Authenticator bound with the key shown and a code from it, then updated (unbound). */
@RunWith(RobolectricTestRunner::class)
class GoogleAuthTest {

    /**
     * Each test method gets a new AppRule, so config and user state start fresh.
     */
    @get:Rule
    val app = AppRule()

    /**
     * The user is looked up again on every read, so each check sees the current record.
     */
    private val user get() = app.state.user(AccountSupport.ACCOUNT)!!

    @Before
    fun googleAuthOn() {
        // The flag is set before any screen opens, so the Mine tab offers the Google Authenticator
        // entry.
        app.state.config["googleAuthOpen"] = "1"
    }

    /** The code the authenticator app shows now for [secret]. */
    private fun code(secret: String) = ProfileRoutes.totp(secret, System.currentTimeMillis() / 30_000)

    private fun openForm(): GoogleAuthActivity {
        val page = Mine.openPage<GoogleAuthActivity>(app, Mine.open(app), text(R.string.profile_google_auth))
        // The safe calls keep the wait polling while the view or its text is still missing.
        App.waitUntil("the key to show") { page.findViewById<TextView>(R.id.tv_secret_key)?.text?.isNotEmpty() == true }
        return page
    }

    private fun bind(page: GoogleAuthActivity, code: String) {
        page.findViewById<EditText>(R.id.et_google_code).setText(code)
        page.findViewById<EditText>(R.id.et_password).setText(AccountSupport.PASSWORD)
        App.click(page, text(R.string.profile_google_bind))
    }

    @Test
    fun bindWithTheShownKeyThenUpdateUnbindsIt() {
        val page = openForm()
        val secret = page.findViewById<TextView>(R.id.tv_secret_key).text.toString()
        // The key shown on the page is the googleCodeKey the backend stored for the user.
        assertEquals(user.profile["googleCodeKey"], secret)

        bind(page, code(secret))
        Mine.dialog(text(R.string.google_auth_link_success), button = text(R.string.confirm))
        App.waitUntil("the bound page") { App.screenTexts(page).contains(text(R.string.profile_google_bound_title)) }
        // A successful bind sets the profile's status to "1".
        assertEquals("1", user.profile["googleCodeKeyBindStatus"])

        page.findViewById<View>(R.id.v_update).performClick()
        App.idle()
        // The update tap opens a new dialog, which is the last one listed.
        val dialog = App.dialogs().last()
        dialog.findViewById<EditText>(R.id.et_code).setText(code(secret))
        // The et_account field of the update dialog takes the account password.
        dialog.findViewById<EditText>(R.id.et_account).setText(AccountSupport.PASSWORD)
        App.click(page, text(R.string.confirm))
        Mine.dialog(text(R.string.google_auth_success_message), button = text(R.string.confirm))

        // returnFrom waits for the page to close itself, then hands its result to the main screen
        // and resumes it.
        val main = Mine.returnFrom(app, page)
        assertEquals("0", user.profile["googleCodeKeyBindStatus"])
        // The Mine tab refreshes on resume and shows the unbound label.
        App.waitUntil("the Mine tab to show it unbound") { App.screenTexts(main).contains(text(R.string.google_auth_unbound)) }
    }

    @Test
    fun backOnTheFormClosesThePage() {
        val page = openForm()
        page.onBackPressedDispatcher.onBackPressed()
        App.idle()
        // Back on the form finishes the page.
        assertTrue(App.describe(page), page.isFinishing)
    }

    @Test
    fun wrongCodeIsRefused() {
        val page = openForm()
        val secret = page.findViewById<TextView>(R.id.tv_secret_key).text.toString()
        // Picks a six-digit code that cannot match the current one: 000000, or 111111 when 000000
        // happens to be the current code.
        val wrong = if (code(secret) == "000000") "111111" else "000000"

        bind(page, wrong)

        Mine.dialog("Incorrect Google Authenticator code")
        // The elvis makes the check pass both when the status is "0" and when it was never stored.
        assertEquals("0", user.profile["googleCodeKeyBindStatus"] ?: "0")
    }
}
