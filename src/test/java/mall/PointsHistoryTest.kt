/*
 * Runs the points history screen against the stub backend. Two bills are added to the logged-in
 * user's pointBill records before the mall opens, so the history's requests find them. The test
 * waits for the product grid before leaving the mall. It then opens the history and switches tabs,
 * reading the rows after each switch. Last, it finishes the history and taps the mall's menu icon
 * to reach the rules page, whose text must carry the rates from the backend's point rule.
 */
package mall

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fuzh.vnsx3.vnsxv3.R
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.melnovik.MelnoVikActivity
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.melnovik.PointsHistoryActivity
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.melnovik.PointsRulesActivity
import testsupport.AccountSupport
import testsupport.App
import testsupport.AppRule

/** Points mall → Points history: all bills, then earned only, then spent only; the title bar's info icon opens the rules. */
@RunWith(RobolectricTestRunner::class)
class PointsHistoryTest {

    @get:Rule
    val app = AppRule()

    /**
     * Reads each laid-out row as its name, a space and its points text. Rows are sorted by adapter
     * position because a RecyclerView's child order need not match its data order.
     */
    private fun bills(history: PointsHistoryActivity): List<String> {
        val list = history.findViewById<RecyclerView>(R.id.rv_history)
        return (0 until list.childCount).map { list.getChildAt(it) }
            .sortedBy { list.getChildAdapterPosition(it) }
            .map { it.findViewById<TextView>(R.id.tv_bill_name).text.toString() + " " + it.findViewById<TextView>(R.id.tv_bill_points).text }
    }

    @Test
    fun billsByTabAndTheRules() {
        val main = app.launchToMain()
        AccountSupport.logIn(app.backend)
        val bills = app.state.user(AccountSupport.ACCOUNT)!!.records("pointBill")
        // Type 0 with positive points is an earned bill. Its createTime of 1,000 is older than
        // B2's 2,000, so it is listed second.
        bills += mutableMapOf<String, Any?>("id" to "B1", "billName" to "Mission reward", "points" to 300.0, "type" to 0, "createTime" to 1_000L)
        // Type 1 with negative points is a spent bill. It is the newest, so it comes first in the
        // all-bills list.
        bills += mutableMapOf<String, Any?>("id" to "B2", "billName" to "Phone case", "points" to -500.0, "type" to 1, "createTime" to 2_000L)
        App.tap(app, main, "Discover")
        val mall = App.tap(app, main, app.context.getString(R.string.product))
        assertTrue(App.describe(mall), mall is MelnoVikActivity)
        // The page's reply (products, points, point rule) has come: the rules page gets the rule from it.
        App.waitUntil("the mall's products") { (mall.findViewById<RecyclerView>(R.id.rv_product).adapter?.itemCount ?: 0) > 0 }

        val history = App.tap(app, mall, app.context.getString(R.string.points_history_title))
        assertTrue(App.describe(history), history is PointsHistoryActivity)
        history as PointsHistoryActivity
        // The stored 300.0 shows as "+300" and -500.0 as "-500", so the row drops the fraction and
        // gives earnings a plus sign.
        App.waitUntil("all bills") { bills(history) == listOf("Phone case -500", "Mission reward +300") }
        App.click(history, app.context.getString(R.string.points_tab_income))
        App.waitUntil("the earned bills") { bills(history) == listOf("Mission reward +300") }
        App.click(history, app.context.getString(R.string.points_tab_expenses))
        App.waitUntil("the spent bills") { bills(history) == listOf("Phone case -500") }
        // Finishing the history brings the mall back, so its menu icon can be tapped next.
        history.finish()

        // The rules, with the earning rates of the backend's point rule.
        mall.findViewById<android.view.View>(R.id.iv_menu).performClick()
        val rules = App.follow(app)
        assertTrue(rules is PointsRulesActivity)
        val texts = App.screenTexts(rules!!)
        // The rates 10 and 100 come from the backend's point rule. The text is matched word for
        // word, so a change to either the rule or the app's wording fails these checks.
        assertTrue(texts.toString(), texts.contains("1.Get 1 points for every 10 deposited."))
        assertTrue(texts.toString(), texts.contains("2.Get 1 points for every 100 of valid bets."))
    }
}
