/*
 * Robolectric tests of the register form opened from the login screen. Each test fills the
 * dialog's fields and submits, then checks the backend's users through app.state. The first test
 * first breaks two rules at once and checks that both messages show and that no user was made,
 * then corrects the fields and waits for registration and login. The second test turns on the
 * birthday field and checks the date the backend stored.
 */
package account

import android.app.DatePickerDialog
import android.view.View
import android.widget.EditText
import com.fuzh.vnsx3.vnsxv3.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.login_register.component.CustomEditText
import testsupport.App
import testsupport.AppRule

/**
 * Job 3: registering from the login screen ("Register" opens the register form, RegisterDialogFragment):
 * fields that break the form's rules show their messages and nothing is sent; a valid form registers
 * the user on the backend and logs in.
 */
@RunWith(RobolectricTestRunner::class)
class RegisterTest {

    @get:Rule
    val app = AppRule()

    private fun text(id: Int) = app.context.getString(id)

    /**
     * Unlike LoginTest's helper, this does not idle; the caller idles before clicking.
     */
    private fun field(form: View, id: Int, value: String) = form.findViewById<CustomEditText>(id).setContent(value)

    @Test
    fun registerWithAccountAndPasswordLogsInAndBrokenFieldsShowTheirMessages() {
        val main = app.launchToMain()
        App.tap(app, main, "Mine")
        val login = App.tap(app, main, text(R.string.mine_guest))
        App.idle()
        App.click(login, text(R.string.login_register))
        App.waitUntil("the register form (dialogs show ${App.dialogTexts()})") {
            App.dialogTexts().contains(text(R.string.register_complete_title))
        }
        val form = App.dialogs().last().window!!.decorView

        // "ab" is too short for the account rule, and the confirmation differs by one character,
        // so both messages must show together and no user "ab" may reach the backend.
        field(form, R.id.edit_id, "ab")
        field(form, R.id.edit_pw, "secret123")
        field(form, R.id.edit_confirm_pw, "secret124")
        App.idle()
        // The submit button lives in the register dialog, so it is clicked with no activity given.
        App.click(null, text(R.string.register_complete_submit))
        App.idle()
        val shown = App.dialogTexts()
        assertTrue(shown.toString(), shown.contains(text(R.string.account_rule_length)))
        assertTrue(shown.toString(), shown.contains(text(R.string.password_mismatch)))
        assertNull(app.state.user("ab"))

        // Only the account and the confirmation are corrected; the password typed earlier stays.
        field(form, R.id.edit_id, "newuser01")
        field(form, R.id.edit_confirm_pw, "secret123")
        App.idle()
        App.click(null, text(R.string.register_complete_submit))

        App.waitUntil("the backend to register newuser01") { app.state.user("newuser01") != null }
        App.waitUntil("the login (dialogs show ${App.dialogTexts()})") { LoginManager.isLogin() }
        assertEquals("newuser01", app.state.userByToken(LoginManager.loadToken())?.account)
        // The register dialog must be closed once the user is logged in.
        assertFalse(App.dialogTexts().contains(text(R.string.register_complete_title)))
    }

    @Test
    fun registerWithTheBirthdayPickedSendsIt() {
        // Both config flags are set so the form shows the birthday field.
        app.state.config["thirdLoginRegisterInfo"] = "1"
        app.state.config["dateOfBirth"] = "1"
        val main = app.launchToMain()
        App.tap(app, main, "Mine")
        val login = App.tap(app, main, text(R.string.mine_guest))
        App.idle()
        App.click(login, text(R.string.login_register))
        App.waitUntil("the register form") { App.dialogTexts().contains(text(R.string.register_complete_title)) }
        val form = App.dialogs().last().window!!.decorView
        field(form, R.id.edit_id, "newuser02")
        field(form, R.id.edit_pw, "secret123")
        field(form, R.id.edit_confirm_pw, "secret123")
        // The birthday view is searched for the EditText inside it, whose click opens the date
        // picker.
        App.find(form.findViewById(R.id.edit_birthday)) { it is EditText }!!.performClick()
        App.idle()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePicker months start at 0, so month 2 is March: 1994, 2, 17 must reach the backend as
        // "1994-03-17".
        picker.datePicker.updateDate(1994, 2, 17)
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick()
        App.idle()
        App.click(null, text(R.string.register_complete_submit))

        App.waitUntil("the backend to register newuser02") { app.state.user("newuser02") != null }
        assertEquals("1994-03-17", app.state.user("newuser02")!!.profile["birthDay"])
    }
}
