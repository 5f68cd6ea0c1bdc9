package social

import android.view.View
import com.fuzh.vnsx3.vnsxv3.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.my_message.MyMessageActivity
import stubs.backend.SocialRoutes
import testsupport.AccountSupport
import testsupport.App
import testsupport.AppRule

/** Messages: Mine tab → messages → the user's notices; tapping one reads it, select all + delete empties the inbox. */
@RunWith(RobolectricTestRunner::class)
class MyMessageTest {

    @get:Rule
    val app = AppRule()

    @Test
    fun inboxListsReadsAndDeletesTheUsersNotices() {
        val main = app.launchToMain()
        AccountSupport.logIn(app.backend)
        val user = app.state.user(AccountSupport.ACCOUNT)!!
        val deposit = SocialRoutes.notify(user, "deposit", "Deposit received", "100 added to your balance")
        SocialRoutes.notify(user, "bonus", "Weekly bonus", "Your weekly bonus is paid")
        App.tap(app, main, "Mine")
        val inbox = App.tap(app, main, app.context.getString(R.string.mine_notice))
        assertTrue(App.describe(inbox), inbox is MyMessageActivity)
        App.waitUntil("the notices") { App.screenTexts(inbox).containsAll(listOf("Deposit received", "Weekly bonus")) }

        // Tapping a notice marks it read on the server.
        App.click(inbox, "Deposit received")
        App.waitUntil("the notice read") { deposit["isRead"] == 1 }

        // Select all, delete, confirm: the server's inbox is empty and the screen says so.
        inbox.findViewById<View>(R.id.ivSelectAll).performClick()
        assertEquals(View.VISIBLE, inbox.findViewById<View>(R.id.tvBatchDelete).visibility)
        inbox.findViewById<View>(R.id.vBatchDelete).performClick()
        App.click(inbox, app.context.getString(R.string.confirm))
        App.waitUntil("the empty inbox") { inbox.findViewById<View>(R.id.layoutEmptyView).visibility == View.VISIBLE }
        assertTrue(user.records("notice").isEmpty())
    }

    @Test
    fun discoversAnnouncementsOpenTheUsersNotices() {
        val main = app.launchToMain()
        AccountSupport.logIn(app.backend)
        SocialRoutes.notify(app.state.user(AccountSupport.ACCOUNT)!!, "deposit", "Deposit received", "100 added to your balance")
        App.tap(app, main, "Discover")
        val inbox = App.tap(app, main, app.context.getString(R.string.home_discovery_announce))
        assertTrue(App.describe(inbox), inbox is MyMessageActivity)
        App.waitUntil("the notice") { "Deposit received" in App.screenTexts(inbox) }
    }
}
