package profile

import android.app.Activity
import android.content.Intent
import app.appearance.ThemeManager
import com.fuzh.vnsx3.vnsxv3.R
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.sytavik.wbpalmstar.uex11818.base.ui.common.page.profile_bar.ChangeNicknameActivity
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.my_profile.MineProfileActivity
import profile.Mine.text
import testsupport.AccountSupport
import testsupport.App
import testsupport.AppRule

@RunWith(RobolectricTestRunner::class)
class ScratchDebugTest {
    @get:Rule val app = AppRule()

    private fun start(cls: Class<out Activity>): Activity {
        val c = Robolectric.buildActivity(cls, Intent(app.context, cls)).setup()
        app.controllers += c
        App.idle()
        return c.get()
    }

    @Test fun nickname() {
        ThemeManager.context = app.context
        AccountSupport.logIn(app.backend)
        val profile = start(MineProfileActivity::class.java)
        App.waitUntil("profile") { App.screenTexts(profile).contains(AccountSupport.ACCOUNT) }
        println("PROFILE " + App.describe(profile))
        val page = Mine.openPage<ChangeNicknameActivity>(app, profile, text(R.string.profile_nickname))
        Mine.type(page, R.id.nickname_input, "Lucky Star")
        App.click(page, text(R.string.profile_save))
        println("D " + Mine.dialog(text(R.string.succeed), button = text(R.string.confirm)))
        Mine.returnFrom(app, page)
        println("PROFILE2 " + App.describe(profile))
    }
}
