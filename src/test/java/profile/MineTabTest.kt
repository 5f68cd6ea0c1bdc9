/*
 * Tests the Mine tab: the signed-in user's balance and VIP level, its entries, the maximum-level
 * hint, and logging out back to the guest entry. Accounts are registered in the backend with a
 * balance or vipGrowth set before Mine.open starts the app and logs in. The tab fills in only
 * after its requests return, so each check first waits on the screen texts.
 */
package profile

import com.fuzh.vnsx3.vnsxv3.R
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.change_password.UpdatePWDActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.my_profile.MineProfileActivity
import profile.Mine.text
import testsupport.AccountSupport
import testsupport.App
import testsupport.AppRule

/** Job 1: the Mine tab shows the signed-in user and opens the account's pages. */
@RunWith(RobolectricTestRunner::class)
class MineTabTest {

    /**
     * Each test method gets a new AppRule, so every test registers or logs in from a fresh state.
     */
    @get:Rule
    val app = AppRule()

    /**
     * The view is found by id on the main screen, which throws when the tab has no level text.
     */
    private fun vipLevel(main: android.app.Activity): String =
        main.findViewById<android.widget.TextView>(R.id.vip_level_text).text.toString()

    @Test
    fun mineTabShowsTheUserAndEachEntryOpensItsPage() {
        AccountSupport.register(app.backend).apply {
            balance = 1234.5
            profile["vipGrowth"] = 6_000
        }

        val main = Mine.open(app)

        // A balance of 1234.5 shows as "1,234.5", and a vipGrowth of 6,000 gives level "2".
        App.waitUntil("the balance and VIP level") { App.screenTexts(main).contains("1,234.5") && vipLevel(main) == "2" }
        val shown = App.screenTexts(main)
        for (entry in listOf(R.string.profile_title, R.string.profile_change_password, R.string.mine_notice, R.string.mine_logout)) {
            // The entry's text is the assertion message, so a failure names the missing entry.
            assertTrue(text(entry), shown.contains(text(entry)))
        }

        val profile = Mine.openPage<MineProfileActivity>(app, main, text(R.string.profile_title))
        App.waitUntil("the profile to show the account") { App.screenTexts(profile).contains(AccountSupport.ACCOUNT) }
        // The profile page is closed so the next tap lands on the main screen.
        profile.finish()
        Mine.openPage<UpdatePWDActivity>(app, main, text(R.string.profile_change_password))
    }

    @Test
    fun topVipLevelShowsTheMaximumLevelHint() {
        AccountSupport.register(app.backend).profile["vipGrowth"] = 2_000_000

        val main = Mine.open(app)

        // A vipGrowth of 2,000,000 gives level "8", the level that shows the maximum-level hint.
        App.waitUntil("the top level") { vipLevel(main) == "8" }
        assertTrue(App.screenTexts(main).contains(text(R.string.vip_max_level_hint)))
    }

    @Test
    fun guestSeesTheLoginEntryAndLoggingOutReturnsToIt() {
        val main = Mine.open(app)

        App.click(main, text(R.string.mine_logout))
        App.waitUntil("the logout") { !LoginManager.isLogin() }
        // After logout the Mine tab is tapped again so it redraws for a guest.
        App.follow(app)
        App.tap(app, main, "Mine")

        App.waitUntil("the guest entry") { App.screenTexts(main).contains(text(R.string.mine_guest)) }
        assertFalse(App.screenTexts(main).contains(text(R.string.mine_logout)))
        main.findViewById<android.view.View>(R.id.iv_avatar).performClick()
        // As a guest, the avatar tap starts the login screen, checked by the started intent's
        // class name.
        assertEquals("app.login.LoginActivity", App.peekStarted()?.component?.className)
    }
}
