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

/** Job 5, the fund password: the changed one is the one that hides the details. */
@RunWith(RobolectricTestRunner::class)
class FundPasswordHideTest {

    @get:Rule
    val app = AppRule()

    private fun openPage(main: android.app.Activity = Mine.open(app)) =
        Mine.openPage<UpdatePWDActivity>(app, main, text(R.string.profile_change_password))

    private fun fill(page: UpdatePWDActivity, old: String, new: String, confirm: String = new) {
        Mine.type(page, R.id.et_old_pwd, old)
        Mine.type(page, R.id.et_new_pwd, new)
        Mine.type(page, R.id.et_confirm_pwd, confirm)
        App.click(page, text(R.string.confirm))
    }

    @Test
    fun changedFundPasswordIsTheOneThatHidesTheDetails() {
        val main = Mine.open(app)
        val page = openPage(main)
        App.click(page, text(R.string.profile_fund_password_title))

        // no fund password yet: the current one is the login password
        fill(page, AccountSupport.PASSWORD, "2468")
        Mine.dialog(text(R.string.str_update_fund_pwd_success), button = text(R.string.confirm))
        App.waitUntil("the page to close") { page.isFinishing }
        assertEquals(EncryptUtils.encrypt("2468"), app.state.user(AccountSupport.ACCOUNT)!!.profile["fundPwd"])

        val profile = Mine.openProfile(app, main)
        App.click(profile, text(R.string.profile_fund_password))
        App.dialogs().last().findViewById<android.widget.EditText>(R.id.et_password).setText("2468")
        App.click(profile, text(R.string.confirm))
        App.waitUntil("the details to be hidden") {
            profile.findViewById<TextView>(R.id.tv_header_passsword_tips1).let {
                it.isShown && it.text.toString() == text(R.string.hide_info_enabled)
            }
        }
        assertEquals("1", app.state.user(AccountSupport.ACCOUNT)!!.profile["hideInfo"])
    }
}
