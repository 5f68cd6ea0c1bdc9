/*
 * Robolectric tests of the birthday, e-mail and phone pages opened from the profile. They check
 * both the profile rows and the values the stub backend keeps in the user's profile map, read
 * fresh through saved. The first test sets all three in turn, returning to the same profile each
 * time. The second feeds each page invalid input and checks the expected dialog and that nothing
 * is stored. The third writes a ten-year-old birthday straight into the field and expects the
 * backend, not the page, to refuse it.
 */
package profile

import android.app.DatePickerDialog
import android.widget.TextView
import com.fuzh.vnsx3.vnsxv3.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.sytavik.wbpalmstar.uex11818.base.ui.common.page.profile_bar.SettingBirthDayActivity
import org.sytavik.wbpalmstar.uex11818.base.ui.common.page.profile_bar.SettingEmailActivity
import org.sytavik.wbpalmstar.uex11818.base.ui.common.page.profile_bar.SettingPhoneActivity
import profile.Mine.text
import testsupport.AccountSupport
import testsupport.App
import testsupport.AppRule
import java.util.Calendar

/** Job 3: the birthday, e-mail and phone set on the profile show as saved; invalid ones get the screen's message. */
@RunWith(RobolectricTestRunner::class)
class PersonalDetailsTest {

    @get:Rule
    val app = AppRule()

    /**
     * A getter, so each read looks the user up again in the current backend state rather than
     * holding an old map.
     */
    private val saved get() = app.state.user(AccountSupport.ACCOUNT)!!.profile

    private fun rowValue(profile: android.app.Activity, id: Int) = profile.findViewById<TextView>(id).text.toString()

    @Test
    fun birthdayEmailAndPhoneShowAsSaved() {
        val profile = Mine.openProfile(app)

        // birthday: the picker offers no day less than 18 years ago
        val birthday = Mine.openPage<SettingBirthDayActivity>(app, profile, text(R.string.profile_birthday))
        App.click(birthday, text(R.string.profile_birthday_pick))
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        val adult = Calendar.getInstance().apply { add(Calendar.YEAR, -18) }
        // maxDate must be no later than today minus 18 years. The extra second covers the gap
        // between the picker setting its limit and this Calendar being made.
        assertTrue(picker.datePicker.maxDate <= adult.timeInMillis + 1000)
        // Calendar months are zero-based, so MAY picks the fifth month: 20 May 1990.
        picker.datePicker.updateDate(1990, Calendar.MAY, 20)
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick()
        // Lets the picker's chosen date reach the page before confirm is tapped.
        App.idle()
        App.click(birthday, text(R.string.confirm))
        Mine.dialog(text(R.string.succeed), button = text(R.string.confirm))
        Mine.returnFrom(app, birthday)
        // The row shows day/month/year while the backend keeps year-month-day. So 20 May 1990
        // appears as 20/05/1990 on screen and 1990-05-20 in storage.
        assertEquals("20/05/1990", rowValue(profile, R.id.txt_mine_birth_day))
        assertEquals("1990-05-20", saved["dateOfBirth"])

        val email = Mine.openPage<SettingEmailActivity>(app, profile, text(R.string.profile_email))
        Mine.type(email, R.id.et_email, "lucky@example.com")
        App.click(email, text(R.string.confirm))
        Mine.dialog(text(R.string.submit_email_success), button = text(R.string.confirm))
        Mine.returnFrom(app, email)
        // Waited for, since the row may change only after the page has closed.
        App.waitUntil("the e-mail on the profile") { rowValue(profile, R.id.txt_mine_binding_email) == "lucky@example.com" }

        val phone = Mine.openPage<SettingPhoneActivity>(app, profile, text(R.string.profile_phone))
        Mine.type(phone, R.id.et_phone, "912345678")
        App.click(phone, text(R.string.confirm))
        Mine.dialog(text(R.string.setting_success), button = text(R.string.confirm))
        Mine.returnFrom(app, phone)
        App.waitUntil("the phone on the profile") { rowValue(profile, R.id.txt_mine_binding_phone) == "912345678" }
    }

    @Test
    fun invalidEmailOrPhoneGetsTheScreensMessageAndIsNotSaved() {
        val profile = Mine.openProfile(app)

        val email = Mine.openPage<SettingEmailActivity>(app, profile, text(R.string.profile_email))
        // An e-mail with no domain and an empty field each get their own message.
        for ((value, message) in listOf("lucky@" to R.string.invalid_email, "" to R.string.please_enter_email)) {
            Mine.type(email, R.id.et_email, value)
            App.click(email, text(R.string.confirm))
            Mine.dialog(text(message), button = text(R.string.confirm))
        }
        email.finish()

        val phone = Mine.openPage<SettingPhoneActivity>(app, profile, text(R.string.profile_phone))
        // zip pairs each phone with its message: empty gets phone_empty, 0912345678 the
        // leading-zero message, and 1234 the format error.
        for ((value, message) in listOf("", "0912345678", "1234").zip(listOf(R.string.phone_empty, R.string.phone_no_leading_zero, R.string.phone_format_error))) {
            Mine.type(phone, R.id.et_phone, value)
            App.click(phone, text(R.string.confirm))
            Mine.dialog(text(message), button = text(R.string.confirm))
        }
        // None of the five invalid attempts wrote either key.
        assertNull(saved["email"])
        assertNull(saved["phone"])
    }

    @Test
    fun underAgeBirthdayIsRefusedByTheServer() {
        val birthday = Mine.openPage<SettingBirthDayActivity>(app, Mine.openProfile(app), text(R.string.profile_birthday))
        val child = Calendar.getInstance().apply { add(Calendar.YEAR, -10) }
        // Written straight into the field as day/month/year without zero padding, which skips the
        // picker's 18-year limit so that only the server can refuse it.
        birthday.findViewById<TextView>(R.id.birthday_input).text =
            "${child.get(Calendar.DAY_OF_MONTH)}/${child.get(Calendar.MONTH) + 1}/${child.get(Calendar.YEAR)}"

        App.click(birthday, text(R.string.confirm))

        // The server's refusal is expected to mention "at least 18".
        Mine.dialog("at least 18")
        assertNull(saved["dateOfBirth"])
    }
}
