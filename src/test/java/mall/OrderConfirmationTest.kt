package mall

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fuzh.vnsx3.vnsxv3.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.melnovik.MelnoVikActivity
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.melnovik.activity.MelnoVikOrderConfirmationActivity
import stubs.backend.PointMallRoutes
import testsupport.AccountSupport
import testsupport.App
import testsupport.AppRule

/**
 * Points mall → a product → Redeem → the order confirmation: a product dearer than the user's points
 * gives the message; an empty receiver field shows its message and sends nothing; a filled form
 * places the order and the points drop.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h2400dp") // a tall screen: the whole product grid is laid out
class OrderConfirmationTest {

    @get:Rule
    val app = AppRule()

    /** Taps the product [name] in the mall's product grid. */
    private fun tapProduct(mall: MelnoVikActivity, name: String) {
        val grid = mall.findViewById<RecyclerView>(R.id.rv_product)
        fun row() = (0 until grid.childCount).map { grid.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.tv_name).text.toString() == name }
        App.waitUntil(name) { row() != null }
        row()!!.performClick()
        App.idle()
    }

    @Test
    fun anEmptyReceiverIsRefusedAndAFilledOrderSpendsThePoints() {
        val main = app.launchToMain()
        AccountSupport.logIn(app.backend)
        val user = app.state.user(AccountSupport.ACCOUNT)!!
        user.profile[PointMallRoutes.POINTS] = 1_000.0
        App.tap(app, main, "Discover")
        val mall = App.tap(app, main, app.context.getString(R.string.product))
        assertTrue(App.describe(mall), mall is MelnoVikActivity)
        mall as MelnoVikActivity
        // The product dialog checks the price against the points the mall shows.
        App.waitUntil("the user's points") { mall.findViewById<TextView>(R.id.tv_last_update_time).text.toString() == "1000" }

        tapProduct(mall, "Smart watch")
        App.click(mall, app.context.getString(R.string.points_mall_redeem))
        App.waitUntil("the message") { App.dialogTexts().contains(app.context.getString(R.string.points_mall_not_enough)) }
        App.dialogs().forEach { it.dismiss() }
        App.idle()

        tapProduct(mall, "Phone case")
        App.click(mall, app.context.getString(R.string.points_mall_redeem))
        val order = App.follow(app)
        assertTrue(App.describe(order ?: mall), order is MelnoVikOrderConfirmationActivity)
        order!!
        assertTrue(App.screenTexts(order).contains("Phone case"))

        // Nothing filled in: each field shows its message, no order is placed.
        App.click(order, app.context.getString(R.string.points_mall_submit))
        assertEquals(View.VISIBLE, order.findViewById<View>(R.id.tv_receive_name_error).visibility)
        assertEquals(View.VISIBLE, order.findViewById<View>(R.id.tv_receive_address_error).visibility)
        assertTrue(user.records("redeem").isEmpty())

        order.findViewById<EditText>(R.id.edt_receive_name).setText("Ann")
        order.findViewById<EditText>(R.id.edt_phone_number).setText("0912345678")
        order.findViewById<EditText>(R.id.edt_receive_address).setText("1 Main St")
        App.click(order, app.context.getString(R.string.points_mall_submit))
        App.waitUntil("the order") { user.records("redeem").isNotEmpty() }
        assertEquals(500.0, PointMallRoutes.points(user), 0.001)
        assertEquals("Ann", user.records("redeem").single()["customerName"])
        App.waitUntil("the result") { App.dialogTexts().contains(app.context.getString(R.string.melnovik_order_success)) }
    }
}
