/*
 * Robolectric tests of the join-cooperation contacts screen: which rows it shows for the keys put
 * into app.state.config, and what a tap on a row starts. The first test reaches the screen from
 * the bottom bar's agent item through the agent rules screen. The other tests open it directly
 * with NavigationHelper.navigate and deliver it with app.follow. Every test fills the config
 * before launchToMain. Each test then checks what the screen shows with App.screenTexts, or reads
 * the intent a tap started from the shadow application's queue of started activities.
 */
package social

import android.Manifest
import android.app.Application
import android.content.Intent
import app.common.NavigationHelper
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.register.RegisterAgentRuleActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.NavPage
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.join_cooperation.JoinCooperationActivity
import testsupport.App
import testsupport.AppRule

/** Join cooperation: the agent entry of the bottom bar → the agent rules page → the contacts from the config. */
@RunWith(RobolectricTestRunner::class)
class JoinCooperationTest {

    /**
     * JUnit builds the test class again for each test method, so each test gets its own AppRule
     * with its own state and backend.
     */
    @get:Rule
    val app = AppRule()

    @Test
    fun agentRulesPageOpensTheAgentContacts() {
        // The bar gets an AGENT item titled "Agent", which is the text that App.tap looks for
        // below.
        app.state.bottomBar("HOME" to "Home", "AGENT" to "Agent", "MINE" to "Mine")
        app.state.config["mainAgentZalo"] = "0901234567"
        app.state.config["agentPhone"] = "0281234567"
        // The plain contact value has its link set too, and yet the assertion further down expects
        // agent mode to leave it off the screen.
        app.state.config["zalo"] = "0907654321"
        app.state.config["zaloLink"] = "https://zalo.me/0907654321"
        val main = app.launchToMain()

        // App.tap clicks the view that shows the text, then delivers the activity that the tap
        // started. If the tap started none, it returns main.
        val rules = App.tap(app, main, "Agent")
        assertTrue(rules is RegisterAgentRuleActivity)
        // The entry is found by the string resource, so the test follows whatever language the
        // resources resolve to.
        val contacts = App.tap(app, rules, app.context.getString(com.fuzh.vnsx3.vnsxv3.R.string.social_join_cooperation))
        assertTrue(contacts is JoinCooperationActivity)

        // Agent mode: the main agent's zalo and the agent phone; the remark and the unset rows are hidden.
        val shown = App.screenTexts(contacts)
        // The list's text is the failure message, so a failing run prints everything the screen
        // showed.
        assertTrue(shown.toString(), shown.contains("0901234567"))
        assertTrue(shown.toString(), shown.contains("0281234567"))
        assertFalse(shown.toString(), shown.contains("0907654321"))
        // No telegram key is set in this test, so no Telegram row may show.
        assertFalse(shown.contains("Telegram"))
        // The `in` check compares whole texts, so "X" matches only a text that is exactly "X", not
        // any text that contains the letter.
        assertFalse(shown.toString(), shown.any { it in listOf("Facebook", "TikTok", "Instagram", "Discord", "X") })
    }

    @Test
    fun contactsPageShowsTheConfigLinksAndOpensOne() {
        app.state.config["telegram"] = "@partners"
        app.state.config["telegramLink"] = "https://t.me/partners"
        app.state.config["facebook"] = "Partners"  // no link: the row stays hidden
        val main = app.launchToMain()

        // This skips the bottom bar; the page constant alone picks the screen.
        NavigationHelper.navigate(main, NavPage.Others.JoinCooperation, null)
        // The `!!` fails the test right here if navigate started no activity.
        val contacts = app.follow(main)!!
        assertTrue(contacts is JoinCooperationActivity)
        val shown = App.screenTexts(contacts)
        assertTrue(shown.toString(), shown.contains("@partners"))
        assertFalse(shown.toString(), shown.contains("Facebook"))

        // The row shows the handle, but the check below expects the intent to carry telegramLink,
        // not the shown text.
        App.click(contacts, "@partners")
        // nextStartedActivity removes the intent from the queue, so each test reads any intent the
        // app started only once.
        val opened = shadowOf(app.context as android.app.Application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://t.me/partners", opened.dataString)
    }

    @Test
    fun phoneRowDialsTheNumber() {
        val shadowApp = shadowOf(app.context as Application)
        // ACTION_CALL needs CALL_PHONE, so the permission is granted before the tap.
        shadowApp.grantPermissions(Manifest.permission.CALL_PHONE)
        app.state.config["mainPhone"] = "0281234567"
        val main = app.launchToMain()
        NavigationHelper.navigate(main, NavPage.Others.JoinCooperation, null)
        val contacts = app.follow(main)!!
        App.click(contacts, "0281234567")
        val call = shadowApp.nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:0281234567", call.dataString)
    }

    @Test
    fun severalPhoneNumbersShowOnePerLineAndDialNone() {
        val shadowApp = shadowOf(app.context as Application)
        shadowApp.grantPermissions(Manifest.permission.CALL_PHONE)
        // Two numbers in one comma-separated value.
        app.state.config["mainPhone"] = "0281234567,0287654321"
        val main = app.launchToMain()
        NavigationHelper.navigate(main, NavPage.Others.JoinCooperation, null)
        val contacts = app.follow(main)!!
        // The row shows the value with a line break after the comma, so the click has to match
        // that exact text.
        App.click(contacts, "0281234567,\n0287654321")
        // A null next intent shows that the tap started nothing at all, neither a call nor any
        // other activity.
        assertNull(shadowApp.nextStartedActivity)
    }
}
