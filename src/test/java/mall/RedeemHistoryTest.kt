/*
 * Adds two redemption orders to the logged-in user's records on the stub backend, opens the
 * redemption history from the mall and waits for both to appear. The status filter opens from the
 * title card, and its list is searched for the to-be-delivered label. That filter leaves only the
 * order with status 3. Tapping that row opens its details, whose texts and progress views are
 * checked for that status.
 */
package mall

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fuzh.vnsx3.vnsxv3.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.melnovik.MelnoVikActivity
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.melnovik.MelnoVikOrderDetailsActivity
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.melnovik.PointsRewardHistoryActivity
import testsupport.AccountSupport
import testsupport.App
import testsupport.AppRule

/** Points mall → Redemptions: the orders, filtered by status; an order opens its details with its status steps. */
@RunWith(RobolectricTestRunner::class)
class RedeemHistoryTest {

    @get:Rule
    val app = AppRule()

    /**
     * Reads names in child order. Where both orders show, the caller sorts them, because that step
     * checks only which orders appear.
     */
    private fun names(history: PointsRewardHistoryActivity): List<String> {
        val list = history.findViewById<RecyclerView>(R.id.rlv_redeem_record_list)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_name).text.toString() }
    }

    /**
     * Builds a backend order record. The id also gives the order number ("PM" plus the id), the
     * product id and the add time (1,000 ms times the id), so order 2 is newer than order 1. Every
     * order costs 500 points and has the same receiver.
     */
    private fun order(id: Int, name: String, type: Int, status: Int) = mutableMapOf<String, Any?>(
        "id" to id, "orderNo" to "PM$id", "productId" to id, "productName" to name, "type" to type, "totalPoints" to 500.0,
        "price" to 0.0, "status" to status, "addTime" to 1_000L * id, "customerName" to "Ann", "customerPhone" to "0912345678",
        "customerAddress" to "1 Main St",
    )

    @Test
    fun ordersAreFilteredByStatusAndOpenTheirDetails() {
        val main = app.launchToMain()
        AccountSupport.logIn(app.backend)
        val user = app.state.user(AccountSupport.ACCOUNT)!!
        // Order 1 has type 1 and status 1. Order 2 has type 2 and status 3, the status that the
        // to-be-delivered filter keeps below.
        user.records("redeem") += order(1, "Bonus 100", 1, 1)
        user.records("redeem") += order(2, "Phone case", 2, 3)
        App.tap(app, main, "Discover")
        val mall = App.tap(app, main, app.context.getString(R.string.product))
        assertTrue(App.describe(mall), mall is MelnoVikActivity)
        val history = App.tap(app, mall, app.context.getString(R.string.points_mall_exchange_record))
        assertTrue(App.describe(history), history is PointsRewardHistoryActivity)
        history as PointsRewardHistoryActivity
        App.waitUntil("the orders") { names(history).sorted() == listOf("Bonus 100", "Phone case") }

        // The status filter: only the order waiting for delivery.
        history.findViewById<View>(R.id.cl_title_card).performClick()
        val toBeDelivered = app.context.getString(R.string.redeem_filter_to_be_delivered)
        val statusList = history.findViewById<RecyclerView>(R.id.rv_pop)
        // The status list fills after the title card is tapped, so the test waits for the label
        // before clicking it.
        App.waitUntil("the status list") { App.find(statusList) { it is TextView && it.text.toString() == toBeDelivered } != null }
        App.find(statusList) { it is TextView && it.text.toString() == toBeDelivered }!!.performClick()
        App.waitUntil("the filtered orders") { names(history) == listOf("Phone case") }

        // Its details: the order, the receiver and the steps (placed, to be delivered reached; delivered not yet).
        history.findViewById<RecyclerView>(R.id.rlv_redeem_record_list).getChildAt(0).performClick()
        val details = App.follow(app)
        assertTrue(details is MelnoVikOrderDetailsActivity)
        details!!
        val texts = App.screenTexts(details)
        // PM2 is order 2's number and 500 is its totalPoints. The receiver fields and the status
        // label must also appear somewhere in the details.
        assertTrue(texts.toString(), texts.containsAll(listOf("PM2", "Phone case", "500", "Ann", "1 Main St", toBeDelivered)))
        // The progress state is checked only through the visibility of these two cover views, for
        // an order with status 3.
        assertEquals(View.VISIBLE, details.findViewById<View>(R.id.v_type_progress_left_cover_bar).visibility)
        assertEquals(View.GONE, details.findViewById<View>(R.id.v_type_progress_right_cover_bar).visibility)
        // The second info card must show for this order as well.
        assertEquals(View.VISIBLE, details.findViewById<View>(R.id.rl_info_card2).visibility)
    }
}
