/*
 * Drives the agent pages from the bottom bar's "Invite" entry. The first test seeds an agent with
 * invite code AG0001 and two members, alice and bob, linked through `inviteCode`, each with one
 * bet. It then checks the dashboard's period totals, the commission search, and a rebate change
 * that lands only in alice's profile. The second test seeds 25 members and scrolls the commission
 * list until every page has loaded, checking that none is loaded twice.
 */
package social

import android.widget.EditText
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import com.fuzh.vnsx3.vnsxv3.R
import lanbezo.zywx.wbpalmstar.uex11818.ui.common.component.BaseFPAdapter
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.member_popularize.FullPromotionActivity
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.member_popularize.commission.CommissionActivity
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.member_popularize.member.MemberActivity
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.member_popularize.data.entity.common.UserLowerReportEntity
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.member_popularize.member.MemberRebateModifyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.AccountSupport
import testsupport.App
import testsupport.AppRule

/**
 * Agent pages: the bottom bar's invite entry → the promotion dashboard (totals per period) →
 * the commission report (searched by name) and the members, one member's rebate changed.
 */
@RunWith(RobolectricTestRunner::class)
class AgentPagesTest {

    @get:Rule
    val app = AppRule()

    @Test
    fun dashboardCommissionAndMemberRebate() {
        // Three entries, with "Invite" as the MARKETING entry the test taps to reach the promotion
        // dashboard.
        app.state.bottomBar("HOME" to "Home", "MARKETING" to "Invite", "MINE" to "Mine")
        val main = app.launchToMain()
        AccountSupport.logIn(app.backend)
        val agent = app.state.user(AccountSupport.ACCOUNT)!!
        // The profile flag is set before the Mine tab loads the user's info, which the comment at
        // the tap below ties to whether rebates may be changed.
        agent.profile["isModfiyOdds"] = "1"
        agent.records("invite").add(mutableMapOf("id" to 1, "code" to "AG0001", "hyType" to 0))
        val now = System.currentTimeMillis()
        val alice = app.state.register("alice", "x")!!.apply { profile["inviteCode"] = "AG0001" }
        val bob = app.state.register("bob", "x")!!.apply { profile["inviteCode"] = "AG0001" }
        alice.records("bet").add(mutableMapOf("gameName" to "Slots", "betMoney" to 1000.0, "winMoney" to 300.0, "addTime" to now))
        // Bob's bet is 40 days old, so it counts in the default period (1000 + 200 = 1,200) but
        // not in today's totals.
        bob.records("bet").add(mutableMapOf("gameName" to "Slots", "betMoney" to 200.0, "winMoney" to 0.0, "addTime" to now - 40L * 86_400_000))

        App.tap(app, main, "Mine") // the Mine tab loads the user's info (whether rebates may be changed)
        val dashboard = App.tap(app, main, "Invite")
        assertTrue(App.describe(dashboard), dashboard is FullPromotionActivity)
        App.waitUntil("the totals") { App.screenTexts(dashboard).contains("1,200") }
        // 12 is 1% of the 1,200 total.
        assertTrue(App.screenTexts(dashboard).contains("12")) // 1% of the members' bets

        // Today: only alice's bet.
        dashboard.findViewById<Spinner>(R.id.spinner_date).setSelection(1)
        App.waitUntil("today's totals") { App.screenTexts(dashboard).contains("1,000") }

        // The commission report, searched by name.
        val report = App.tap(app, dashboard, app.context.getString(R.string.social_commission))
        assertTrue(App.describe(report), report is CommissionActivity)
        App.waitUntil("the report") { App.screenTexts(report).containsAll(listOf("alice", "bob")) }
        // "bo" matches bob but not alice, so the search wait ends when alice disappears.
        report.findViewById<EditText>(R.id.search_input).setText("bo")
        report.findViewById<android.view.View>(R.id.search).performClick()
        App.waitUntil("the search") { !App.screenTexts(report).contains("alice") }
        assertTrue(App.screenTexts(report).contains("bob"))

        // The members; alice's rebate for slots set to 0.5.
        val members = App.tap(app, dashboard, app.context.getString(R.string.social_members))
        assertTrue(App.describe(members), members is MemberActivity)
        App.waitUntil("the members") { App.screenTexts(members).containsAll(listOf("alice", "bob")) }
        val rebate = App.tap(app, members, "alice")
        assertTrue(App.describe(rebate), rebate is MemberRebateModifyActivity)
        App.waitUntil("the rebates") { App.screenTexts(rebate).contains("Slots") }
        val list = rebate.findViewById<RecyclerView>(R.id.rebate_list)
        // Row 0 is the Slots rebate; its view holder exists because the wait above saw "Slots"
        // drawn.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<EditText>(R.id.et_rebate).setText("0.5")
        App.click(rebate, app.context.getString(R.string.social_save))
        App.waitUntil("the rebate saved") { rebate.isFinishing }
        // The saved rebates map is keyed "1" for the changed row, and bob's profile must not gain
        // a rebates entry at all.
        assertEquals(0.5, (alice.profile["rebates"] as Map<*, *>)["1"])
        assertFalse(bob.profile.containsKey("rebates"))
    }

    @Test
    fun commissionReportLoadsEveryPageOnce() {
        app.state.bottomBar("HOME" to "Home", "MARKETING" to "Invite")
        val main = app.launchToMain()
        AccountSupport.logIn(app.backend)
        app.state.user(AccountSupport.ACCOUNT)!!.records("invite").add(mutableMapOf("id" to 1, "code" to "AG0001", "hyType" to 0))
        // Makes member01 to member25, all under the agent's code, so ten-item pages come in as 10,
        // 10 and 5.
        for (i in 1..25) app.state.register("member%02d".format(i), "x")!!.profile["inviteCode"] = "AG0001"

        val dashboard = App.tap(app, main, "Invite")
        val report = App.tap(app, dashboard, app.context.getString(R.string.social_commission))
        val list = report.findViewById<RecyclerView>(R.id.recycler_view)
        val adapter = list.adapter as BaseFPAdapter
        // Waits for the first page of exactly 10 before any scrolling.
        App.waitUntil("the first page") { adapter.items().size == 10 }
        // Scrolling to the footer asks for the next page until all 25 members are in.
        App.waitUntil("every page") {
            // Scrolling to the last position brings the footer into view, which asks for the next
            // page; each poll repeats this until 25 are in.
            list.scrollToPosition(adapter.itemCount - 1)
            App.idle()
            adapter.items().size >= 25
        }
        val names = adapter.items().map { (it as UserLowerReportEntity).userName }
        // `>=` ends the wait, so these two checks catch a page loaded twice: 25 items with 25
        // distinct names.
        assertEquals(names.toString(), 25, names.size)
        assertEquals(25, names.toSet().size)
    }
}
