/*
 * Robolectric tests of the phone-verification page opened from the profile, with the backend's
 * enableValidPhone config set to 1 before each test. sendCode types the phone, taps send, waits
 * until the stub backend's smsCodes holds a code for that number, and returns it, so the tests
 * never guess the code. One test confirms with that code and checks the profile row and the stored
 * validPhone. The other confirms with a code chosen to differ and checks the error, the cleared
 * field and that nothing was stored.
 */
package profile

import android.widget.TextView
import com.fuzh.vnsx3.vnsxv3.R
import lanbezo.zywx.wbpalmstar.uex11818.ui.common.component.edittext.CustomRegisterEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.my_profile.MinePhoneVerifyActivity
import profile.Mine.text
import stubs.backend.AccountRoutes
import testsupport.AccountSupport
import testsupport.App
import testsupport.AppRule

/** Job 4: the phone verified with the code sent to it shows as verified; a wrong code gets the error. */
@RunWith(RobolectricTestRunner::class)
class PhoneVerifyTest {

    @get:Rule
    val app = AppRule()

    private val phone = "912345678"

    @Before
    fun phoneVerificationOn() {
        // Set before each test body, so the pages opened later see phone verification enabled.
        app.state.config["enableValidPhone"] = "1"
    }

    private fun field(page: MinePhoneVerifyActivity, id: Int) = page.findViewById<CustomRegisterEditText>(id)

    /** Types the phone and taps "send code"; returns the code the backend sent. */
    private fun sendCode(page: MinePhoneVerifyActivity): String {
        field(page, R.id.edit_verify_phone).setContent(phone)
        App.click(page, text(R.string.send_code))
        // The code exists only once the backend has handled the send request, hence the wait
        // before reading it.
        App.waitUntil("the code to be sent") { AccountRoutes.data(app.backend).smsCodes[phone] != null }
        return AccountRoutes.data(app.backend).smsCodes[phone]!!
    }

    @Test
    fun phoneVerifiedWithTheSentCodeShowsAsVerified() {
        val profile = Mine.openProfile(app)
        val page = Mine.openPage<MinePhoneVerifyActivity>(app, profile, text(R.string.profile_phone_verify))

        field(page, R.id.edit_phone_otp).setContent(sendCode(page))
        App.click(page, text(R.string.confirm))

        assertEquals(profile, Mine.returnFrom(app, page))
        // Once the page closes, the profile's verify row reads the verified text.
        assertEquals(text(R.string.verified), profile.findViewById<TextView>(R.id.txt_mine_phone_verify).text.toString())
        assertEquals(phone, app.state.user(AccountSupport.ACCOUNT)!!.profile["validPhone"])
    }

    @Test
    fun wrongCodeShowsTheErrorAndClearsTheCode() {
        val page = Mine.openPage<MinePhoneVerifyActivity>(app, Mine.openProfile(app), text(R.string.profile_phone_verify))
        // Picks whichever of 0000 and 1111 differs from the sent code, so the typed code is always
        // wrong. For example, if 0000 was sent, 1111 is typed.
        val wrong = if (sendCode(page) == "0000") "1111" else "0000"

        field(page, R.id.edit_phone_otp).setContent(wrong)
        App.click(page, text(R.string.confirm))

        Mine.dialog("Incorrect verification code")
        // The OTP field is emptied after the refusal.
        assertEquals("", field(page, R.id.edit_phone_otp).content)
        assertNull(app.state.user(AccountSupport.ACCOUNT)!!.profile["validPhone"])
    }
}
