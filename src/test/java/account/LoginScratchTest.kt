package account

import android.content.Intent
import app.appearance.ThemeManager
import app.login.LoginActivity
import com.fuzh.vnsx3.vnsxv3.R
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.login_register.component.CustomEditText
import testsupport.AccountSupport
import testsupport.App
import testsupport.AppRule

@RunWith(RobolectricTestRunner::class)
class LoginScratchTest {
    @get:Rule val app = AppRule()

    @Test fun login() {
        ThemeManager.context = app.context
        AccountSupport.register(app.backend)
        val act = Robolectric.buildActivity(LoginActivity::class.java, Intent(app.context, LoginActivity::class.java).putExtra("is_activity_stackable", true)).setup().get()
        App.idle()
        println("SCREEN " + App.describe(act))
        act.findViewById<CustomEditText>(R.id.edit_id).setContent("tester01")
        act.findViewById<CustomEditText>(R.id.edit_pw).setContent("wrongpass")
        App.click(act, "Log in")
        App.waitUntil("error") { App.dialogs().isNotEmpty() }
        println("ERROR " + App.dialogTexts())
        App.dialogs().forEach { it.dismiss() }
        act.findViewById<CustomEditText>(R.id.edit_pw).setContent(AccountSupport.PASSWORD)
        App.click(act, "Log in")
        App.waitUntil("login") { LoginManager.isLogin() }
        println("LOGGED " + LoginManager.loadToken())
        assertTrue(LoginManager.isLogin())
    }
}
