/*
 * Robolectric test of registering by phone. Quick register and the Agent tab's register entry are
 * turned on in the config. The test types a phone number, answers the picture-code dialog with the
 * code the backend stored, and then types the OTP the backend recorded for that number.
 * Registering opens BindingAccountActivity, where an account and password are set and confirmed.
 * The test passes once LoginManager is logged in as that account.
 */
package account

import android.view.View
import com.fuzh.vnsx3.vnsxv3.R
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.register.BindingAccountActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager
import org.sytavik.wbpalmstar.uex11818.base.ui.common.component.edittext.CustomRegisterEditText
import org.sytavik.wbpalmstar.uex11818.custom.NewRegisterActivity
import stubs.backend.AccountRoutes
import testsupport.App
import testsupport.AppRule

/**
 * Job 3 with the phone and OTP (the backend's quick register on): the register screen that the Agent
 * tab's rules page opens sends the OTP after the picture code (OtpVerifyDialog), the code sent registers
 * the phone, and the account page that follows logs the new account in.
 */
@RunWith(RobolectricTestRunner::class)
class OtpRegisterTest {

    @get:Rule
    val app = AppRule()

    private fun text(id: Int) = app.context.getString(id)

    /**
     * Every field here is a CustomRegisterEditText; idle after each entry lets the screen react
     * before the next step.
     */
    private fun field(root: View, id: Int, value: String) {
        root.findViewById<CustomRegisterEditText>(id).setContent(value)
        App.idle()
    }

    @Test
    fun phoneWithTheOtpSentRegistersAndTheBoundAccountIsLoggedIn() {
        app.state.config["enableQuickRegister"] = "1"
        app.state.bottomBar("HOME" to "Home", "AGENT" to "Agent", "MINE" to "Mine")
        app.state.config["displayAgentRegister"] = "1"
        val phone = "0912345678"
        val account = AccountRoutes.data(app.backend)
        val main = app.launchToMain()
        // Opens the Agent tab, then its register entry; the cast fails if that entry opens another
        // screen.
        val register = App.tap(app, App.tap(app, main, "Agent"), text(R.string.social_agent_register)) as NewRegisterActivity

        field(register.window.decorView, R.id.edit_fast_register_phone, phone)
        App.click(register, text(R.string.register_send_otp))
        App.waitUntil("the picture code") { account.validCodes.size == 1 }
        // The picture-code dialog is taken as the newest dialog shown. Its views are looked up
        // through its own window, not the register screen's.
        val dialog = App.dialogs().last().window!!.decorView
        field(dialog, R.id.et_verify_code, account.validCodes.values.single())
        dialog.findViewById<View>(R.id.btn_verify_otp).performClick()
        // The OTP is read from smsCodes under the phone number once the backend has recorded it.
        App.waitUntil("the OTP sent to $phone") { account.smsCodes.containsKey(phone) }

        field(register.window.decorView, R.id.edit_fast_register_phone_otp, account.smsCodes.getValue(phone))
        register.findViewById<View>(R.id.btn_register).performClick()
        // peekStarted only inspects the next started intent; follow then brings that activity up
        // so its fields can be filled.
        App.waitUntil("the account page") { App.peekStarted()?.component?.className == BindingAccountActivity::class.java.name }
        val binding = App.follow(app)!!
        field(binding.window.decorView, R.id.edit_id, "phoneuser1")
        field(binding.window.decorView, R.id.edit_pw, "secret123")
        field(binding.window.decorView, R.id.edit_pw_check, "secret123")
        binding.findViewById<View>(R.id.btn_confirm).performClick()

        App.waitUntil("the login") { LoginManager.isLogin() }
        // The token LoginManager keeps must belong to the account chosen on the binding page.
        assertEquals("phoneuser1", app.state.userByToken(LoginManager.loadToken())?.account)
    }
}
