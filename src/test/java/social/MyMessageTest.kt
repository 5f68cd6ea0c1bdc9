/*
 * Robolectric tests of the messages inbox. They cover reaching it from the Mine and Discover tabs,
 * marking a notice read, and deleting all notices. They also cover paging at 50 notices per page
 * plus a footer row, and a pull to refresh that races a page load. Each test logs in, puts notices
 * on the backend user with SocialRoutes.notify, and opens the inbox. The inbox loads over the
 * network, so every check goes through App.waitUntil, which runs the main looper until the
 * condition holds or the timeout passes.
 */
package social

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fuzh.vnsx3.vnsxv3.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.my_message.MyMessageActivity
import stubs.backend.SocialRoutes
import stubs.backend.StubBackend
import testsupport.AccountSupport
import testsupport.App
import testsupport.AppRule
import java.time.Duration
import java.util.concurrent.TimeUnit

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
        // notify returns the server's record of the notice, which is kept so that its isRead field
        // can be read after the tap.
        val deposit = SocialRoutes.notify(user, "deposit", "Deposit received", "100 added to your balance")
        SocialRoutes.notify(user, "bonus", "Weekly bonus", "Your weekly bonus is paid")
        App.tap(app, main, "Mine")
        // The Mine tap starts no activity, so tap returns main, and the notice entry is then
        // looked for on main again.
        val inbox = App.tap(app, main, app.context.getString(R.string.mine_notice))
        assertTrue(App.describe(inbox), inbox is MyMessageActivity)
        App.waitUntil("the notices") { App.screenTexts(inbox).containsAll(listOf("Deposit received", "Weekly bonus")) }

        // Tapping a notice marks it read on the server.
        App.click(inbox, "Deposit received")
        // The check compares with the Int 1, so the record has to hold that number, not true.
        App.waitUntil("the notice read") { deposit["isRead"] == 1 }

        // Select all, delete, confirm: the server's inbox is empty and the screen says so.
        inbox.findViewById<View>(R.id.ivSelectAll).performClick()
        // Selecting all is what shows the batch delete button.
        assertEquals(View.VISIBLE, inbox.findViewById<View>(R.id.tvBatchDelete).visibility)
        inbox.findViewById<View>(R.id.vBatchDelete).performClick()
        // App.click searches the newest dialog first, so this hits the confirm dialog's button.
        App.click(inbox, app.context.getString(R.string.confirm))
        App.waitUntil("the empty inbox") { inbox.findViewById<View>(R.id.layoutEmptyView).visibility == View.VISIBLE }
        // Deletion is checked on the server's records as well as on the screen.
        assertTrue(user.records("notice").isEmpty())
        assertEquals(0, inbox.findViewById<RecyclerView>(R.id.rvMessage).adapter?.itemCount)
    }

    /**
     * The getter reads the state again on each use. The `!!` fails when the account is not
     * registered, which logIn takes care of.
     */
    private val user get() = app.state.user(AccountSupport.ACCOUNT)!!

    /** Logged in with 60 notices: the inbox open on its first page (50 notices and the footer). */
    private fun openFirstPageOf60(): Pair<Activity, RecyclerView> {
        val main = app.launchToMain()
        AccountSupport.logIn(app.backend)
        // 60 notices at 50 per page give a first page of 50 rows plus the footer, so 51 items,
        // with 10 notices still to load.
        repeat(60) { SocialRoutes.notify(user, "system", "Notice $it", "Text $it") }
        App.tap(app, main, "Mine")
        val inbox = App.tap(app, main, app.context.getString(R.string.mine_notice))
        val list = inbox.findViewById<RecyclerView>(R.id.rvMessage)
        App.waitUntil("the first page") { list.adapter?.itemCount == 51 }
        return inbox to list
    }

    /** A new notice, then a pull to refresh. */
    private fun refreshWithAFreshNotice(inbox: Activity) {
        SocialRoutes.notify(user, "system", "Fresh notice", "New")
        // autoRefresh starts a refresh in code, as a pull would. idleFor then moves the looper
        // clock on two seconds, so tasks posted with delays up to that run.
        inbox.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    }

    @Test
    fun aPullToRefreshReloadsPageOneAndMorePagesStayToLoad() {
        val (inbox, list) = openFirstPageOf60()

        // page one again, and ten notices are still to load
        refreshWithAFreshNotice(inbox)
        App.waitUntil("the refreshed page") { "Fresh notice" in App.screenTexts(inbox) }
        // Position 50 is the footer; its view holder exists only once the list has laid it out.
        list.scrollToPosition(50)
        App.waitUntil("the footer") { list.findViewHolderForAdapterPosition(50) != null }
        // The footer still reads "loading more", which means the refresh left the last 10 notices
        // to load.
        assertEquals(
            app.context.getString(R.string.notice_loading_more),
            (list.findViewHolderForAdapterPosition(50)!!.itemView as TextView).text.toString(),
        )
    }

    @Test
    fun aPullToRefreshWhileTheNextPageLoadsShowsPageOneOnceThatPageLands() {
        val (inbox, list) = openFirstPageOf60()
        // the inbox as the server lists it, but the second page's answer waits until the test lets it go
        val secondAsked = java.util.concurrent.CountDownLatch(1)
        val release = java.util.concurrent.CountDownLatch(1)
        // This replaces the list route. Pages are built newest first, 50 per page: page 1 takes
        // records 0 to 49, and page 2 drops 50. A page-2 request counts secondAsked down, then
        // blocks for up to 30 seconds until release.
        app.backend.route("POST", "/api/front/user/notice/list") { req ->
            val page = req.param("page")?.toIntOrNull() ?: 1
            if (page == 2) secondAsked.countDown().also { release.await(30, TimeUnit.SECONDS) }
            val all = user.records("notice").reversed()
            // The total passed with the rows is every notice on the server, not only the page.
            StubBackend.rows(all.drop((page - 1) * 50).take(50).map { mapOf("id" to it["id"].toString(), "type" to it["type"], "title" to it["title"], "isRead" to false) }, all.size)
        }

        // the list comes to rest at its end: the next page loads; a pull to refresh comes while it does
        list.scrollToPosition(50)
        App.waitUntil("the end of the list") { list.findViewHolderForAdapterPosition(50) != null }
        // A one-pixel smooth scroll that is stopped at once takes the list through a scroll and
        // back to rest, as a finger would.
        list.smoothScrollBy(0, 1)
        list.stopScroll()
        // A count of 0 means the handler has received the page-2 request and is now blocked in it.
        App.waitUntil("the next page asked for") { secondAsked.count == 0L }
        refreshWithAFreshNotice(inbox)
        // The held page-2 answer lands only after the refresh was asked for.
        release.countDown()
        // Scrolling to the top on each poll keeps the first rows laid out, so screenTexts can see
        // them.
        App.waitUntil("page one again, the new notice first") { list.scrollToPosition(0); "Fresh notice" in App.screenTexts(inbox) }
        // There are 61 notices now, and 51 items means page one plus the footer: the late page-2
        // answer did not append to the refreshed list.
        assertEquals(51, list.adapter?.itemCount)
    }

    @Test
    fun discoversAnnouncementsOpenTheUsersNotices() {
        val main = app.launchToMain()
        AccountSupport.logIn(app.backend)
        SocialRoutes.notify(app.state.user(AccountSupport.ACCOUNT)!!, "deposit", "Deposit received", "100 added to your balance")
        App.tap(app, main, "Discover")
        // The Discover tab's announcements entry opens the same MyMessageActivity as the Mine tab.
        val inbox = App.tap(app, main, app.context.getString(R.string.home_discovery_announce))
        assertTrue(App.describe(inbox), inbox is MyMessageActivity)
        App.waitUntil("the notice") { "Deposit received" in App.screenTexts(inbox) }
    }
}
