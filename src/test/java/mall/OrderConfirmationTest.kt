package mall

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.fuzh.vnsx3.vnsxv3.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.Product
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.melnovik.activity.MelnoVikOrderConfirmationActivity
import stubs.backend.PointMallRoutes
import testsupport.AccountSupport
import testsupport.App
import testsupport.AppRule

/**
 * The order confirmation (until the points mall that opens it is in the build, it is started as
 * the product dialog starts it): an empty receiver field shows its message and sends nothing; a
 * filled form places the order and the points drop.
 */
@RunWith(RobolectricTestRunner::class)
class OrderConfirmationTest {

    @get:Rule
    val app = AppRule()

    private val phoneCase = Product(
        "1", "Phone case", 0.0, 1, emptyList(), 0, null, null, 0, "Phone case", "500", null, "500", null, 10, 2, null, 0,
    )

    @Test
    fun anEmptyReceiverIsRefusedAndAFilledOrderSpendsThePoints() {
        app.launchToMain()
        AccountSupport.logIn(app.backend)
        val user = app.state.user(AccountSupport.ACCOUNT)!!
        user.profile[PointMallRoutes.POINTS] = 1_000.0
        val intent = Intent(app.context, MelnoVikOrderConfirmationActivity::class.java)
            .putExtra(MelnoVikOrderConfirmationActivity.EXTRA_ENTITY, phoneCase)
        val order = Robolectric.buildActivity(MelnoVikOrderConfirmationActivity::class.java, intent).setup().get()
        assertTrue(App.screenTexts(order).contains("Phone case"))

        // Nothing filled in: each field shows its message, no order is placed.
        App.click(order, app.context.getString(R.string.points_mall_submit))
        App.idle()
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
