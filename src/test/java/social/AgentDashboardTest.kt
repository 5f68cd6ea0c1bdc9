package social

import android.content.Intent
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import com.fuzh.vnsx3.vnsxv3.R
import agent.rule.AgentRuleDialog
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.agent.AgentActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.AccountSupport
import testsupport.App
import testsupport.AppRule

/**
 * Version B's agent dashboard (nothing in the program opens it, so the test starts it from the
 * main screen): the totals of the chosen date range, the members page and the plan page by their
 * tabs.
 */
@RunWith(RobolectricTestRunner::class)
class AgentDashboardTest {

    @get:Rule
    val app = AppRule()

    private fun openDashboard(): FragmentActivity {
        val main = app.launchToMain()
        AccountSupport.logIn(app.backend)
        val agent = app.state.user(AccountSupport.ACCOUNT)!!
        agent.records("invite").add(mutableMapOf("id" to 1, "code" to "AG0001", "hyType" to 0))
        val now = System.currentTimeMillis()
        val day = 86_400_000L
        app.state.register("alice", "x")!!.apply {
            profile["inviteCode"] = "AG0001"
            profile["regTime"] = now
            records("bet").add(mutableMapOf("gameName" to "Slots", "betMoney" to 1000.0, "winMoney" to 300.0, "addTime" to now))
            records("deposit").add(mutableMapOf("status" to 1, "rechMoney" to 500.0, "rechTime" to now))
        }
        app.state.register("bob", "x")!!.apply {
            profile["inviteCode"] = "AG0001"
            profile["regTime"] = now - 3 * day
            records("bet").add(mutableMapOf("gameName" to "Slots", "betMoney" to 200.0, "winMoney" to 0.0, "addTime" to now - 3 * day))
        }
        main.startActivity(Intent(main, AgentActivity::class.java))
        return app.follow(main) as FragmentActivity
    }

    private fun FragmentActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun statsOfTheChosenRangeAndThePageTabs() {
        val dashboard = openDashboard()

        // Today (the first range): alice only.
        App.waitUntil("today's totals") { dashboard.text(R.id.tv_bet_amount) == "1,000" }
        assertEquals("1", dashboard.text(R.id.tv_register_num))
        assertEquals("500", dashboard.text(R.id.tv_recharge_amount))
        assertEquals("10", dashboard.text(R.id.tv_commission)) // 1% of the bets

        // The last 7 days: bob's bet and registration too.
        App.click(dashboard, app.context.getString(R.string.agent_range_week))
        App.waitUntil("the week's totals") { dashboard.text(R.id.tv_bet_amount) == "1,200" }
        assertEquals("2", dashboard.text(R.id.tv_register_num))
        assertEquals("2", dashboard.text(R.id.tv_bet_num))
        assertEquals("1", dashboard.text(R.id.tv_recharge_num))

        // The tabs: the members page, then the plan (reward 10 per invitee: 10 × 30 × 10 on the bar).
        val pager = dashboard.findViewById<ViewPager2>(R.id.view_pager)
        App.click(dashboard, app.context.getString(R.string.agent_tab_second))
        assertEquals(1, pager.currentItem)
        App.waitUntil("the members") { App.screenTexts(dashboard).containsAll(listOf("alice", "bob")) }
        App.click(dashboard, app.context.getString(R.string.agent_tab_fourth))
        assertEquals(3, pager.currentItem)
        App.waitUntil("the plan") { dashboard.text(R.id.tv_hint) == "3,000" }
    }

    @Test
    fun theCommissionRulesDialogListsThePlansFirms() {
        val dashboard = openDashboard()
        App.waitUntil("the dashboard") { dashboard.text(R.id.tv_bet_amount) == "1,000" }

        // Nothing shows the rules dialog, so the test shows it over the dashboard.
        AgentRuleDialog().show(dashboard.supportFragmentManager, "rule")
        App.waitUntil("the Slots row with JILI") {
            App.dialogTexts().let { it.contains("Slots") && it.contains("JILI, PG") }
        }
        // Each category's row: its title, then its firms (the catalogue's) or lottery games.
        val texts = App.dialogTexts()
        assertEquals("Wingo 1 Min,\nSSC 1 Min,\nDice 3 Min", texts[texts.lastIndexOf("Lottery") + 1])
        assertEquals("JILI, PG", texts[texts.indexOf("Slots") + 1])
        assertEquals("SEXY", texts[texts.indexOf("Live casino") + 1])
        assertEquals("FC", texts[texts.indexOf("Fishing") + 1])
    }
}
