/*
 * Robolectric tests of the change-password page reached from the Mine tab, covering the login
 * password, the fund password and the form's own checks. Each test fills the three fields through
 * fill, which taps confirm. It then checks toasts, dialogs, the error text or the stub backend's
 * stored user, whose passwords are held as EncryptUtils.encrypt of the plain text. The login test
 * proves the change by logging in against the backend with the new and old passwords. The
 * fund-password test goes on to the profile and uses the new password to switch the details to
 * hidden.
 */
package profile

import android.widget.TextView
import com.fuzh.vnsx3.vnsxv3.R
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.change_password.UpdatePWDActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import profile.Mine.text
import ss.EncryptUtils
import testsupport.AccountSupport
import testsupport.App
import testsupport.AppRule

/** Job 5: a changed login or fund password is the one that works afterwards; a wrong current one is refused; the changed fund password is the one that hides the details. */
@RunWith(RobolectricTestRunner::class)
class PasswordTest {

    @get:Rule
    val app = AppRule()

    /**
     * Defaults to a freshly opened Mine tab. The fund-password test passes its own main screen so
     * it can later open the profile from that same screen.
     */
    private fun openPage(main: android.app.Activity = Mine.open(app)) =
        Mine.openPage<UpdatePWDActivity>(app, main, text(R.string.profile_change_password))

    /**
     * confirm defaults to new, so a mismatch must be asked for explicitly. The page's confirm
     * button is tapped only after all three fields are typed.
     */
    private fun fill(page: UpdatePWDActivity, old: String, new: String, confirm: String = new) {
        Mine.type(page, R.id.et_old_pwd, old)
        Mine.type(page, R.id.et_new_pwd, new)
        Mine.type(page, R.id.et_confirm_pwd, confirm)
        App.click(page, text(R.string.confirm))
    }

    @Test
    fun changedLoginPasswordIsTheOneThatLogsIn() {
        val page = openPage()

        fill(page, AccountSupport.PASSWORD, "newpass88")

        App.waitUntil("the change to finish") { page.isFinishing }
        assertEquals(text(R.string.str_update_login_pwd_success), ShadowToast.getTextOfLatestToast())
        AccountSupport.logIn(app.backend, password = "newpass88")
        // Logging in with the old password must throw, and runCatching turns that into a failed
        // result.
        assertTrue(runCatching { AccountSupport.logIn(app.backend, password = AccountSupport.PASSWORD) }.isFailure)
    }

    @Test
    fun wrongCurrentPasswordIsRefused() {
        val page = openPage()

        fill(page, "notmypass", "newpass88")

        // The refusal's text is matched as written, and the stored password afterwards still
        // encrypts to the original.
        Mine.dialog("The current password is incorrect")
        assertEquals(EncryptUtils.encrypt(AccountSupport.PASSWORD), app.state.user(AccountSupport.ACCOUNT)!!.password)
    }

    @Test
    fun formRulesShowTheirMessageBeforeAnythingIsSent() {
        val page = openPage()
        val error = page.findViewById<TextView>(R.id.tv_error)

        // Each row is current, new and confirm, paired with the expected message. The rows are a
        // three-letter new password, a confirm that differs, and a new password equal to the
        // current one.
        for ((values, message) in listOf(
            Triple(AccountSupport.PASSWORD, "abc", "abc") to R.string.str_login_pwd_length_error,
            Triple(AccountSupport.PASSWORD, "newpass88", "newpass99") to R.string.str_confirm_pwd_not_match,
            Triple(AccountSupport.PASSWORD, AccountSupport.PASSWORD, AccountSupport.PASSWORD) to R.string.str_pwd_same_as_old,
        )) {
            fill(page, values.first, values.second, values.third)
            // The error view must end with the message minus its error prefix, so the check holds
            // whether or not the shown text starts with that prefix. The message also serves as
            // the assertion's failure text.
            assertTrue(text(message), error.text.toString().endsWith(text(message).removePrefix(text(R.string.str_error_prefix))))
        }
        // The unchanged stored password shows that none of the three attempts reached the backend.
        assertEquals(EncryptUtils.encrypt(AccountSupport.PASSWORD), app.state.user(AccountSupport.ACCOUNT)!!.password)
    }

    @Test
    fun changedFundPasswordIsTheOneThatHidesTheDetails() {
        val main = Mine.open(app)
        val page = openPage(main)
        // Switches the page to the fund password before the fields are filled.
        App.click(page, text(R.string.profile_fund_password_title))

        // no fund password yet: the current one is the login password
        fill(page, AccountSupport.PASSWORD, "2468")
        Mine.dialog(text(R.string.str_update_fund_pwd_success), button = text(R.string.confirm))
        App.waitUntil("the page to close") { page.isFinishing }
        // The fund password is kept in the user's profile map under fundPwd, encrypted like the
        // login password.
        assertEquals(EncryptUtils.encrypt("2468"), app.state.user(AccountSupport.ACCOUNT)!!.profile["fundPwd"])

        val profile = Mine.openProfile(app, main)
        App.click(profile, text(R.string.profile_fund_password))
        // The prompt is the last open dialog, and its field gets the new fund password before
        // confirm is tapped.
        App.dialogs().last().findViewById<android.widget.EditText>(R.id.et_password).setText("2468")
        App.click(profile, text(R.string.confirm))
        App.waitUntil("the details to be hidden") {
            // The tip must be both shown and read the hide-info-enabled text, not merely exist in
            // the layout.
            profile.findViewById<TextView>(R.id.tv_header_passsword_tips1).let {
                it.isShown && it.text.toString() == text(R.string.hide_info_enabled)
            }
        }
        // The backend records the hidden state as the string "1" under hideInfo.
        assertEquals("1", app.state.user(AccountSupport.ACCOUNT)!!.profile["hideInfo"])
    }
}
