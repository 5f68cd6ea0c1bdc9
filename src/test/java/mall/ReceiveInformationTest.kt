/*
 * Builds the receiver page directly and fills the name and phone, then checks that confirm stays
 * disabled until the address is filled as well. It then confirms and reads the three values back
 * from a new PointMallInfoSP.
 */
package mall

import android.widget.EditText
import com.fuzh.vnsx3.vnsxv3.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.sytavik.wbpalmstar.uex11818.base.data.manager.PointMallInfoSP
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.melnovik.activity.MelnoVikReceiveInformationActivity
import testsupport.App
import testsupport.AppRule

/** The receiver page (nothing in the app opens it yet): confirm waits for all three fields, then keeps them. */
@RunWith(RobolectricTestRunner::class)
class ReceiveInformationTest {

    @get:Rule
    val app = AppRule()

    @Test
    fun theReceiverIsKeptOnceEveryFieldIsFilled() {
        val page = Robolectric.buildActivity(MelnoVikReceiveInformationActivity::class.java).setup().get()
        val confirm = page.findViewById<android.view.View>(R.id.confirm_button)
        page.findViewById<EditText>(R.id.et_receive_name).setText("Ann")
        page.findViewById<EditText>(R.id.et_phone_number).setText("0912345678")
        // Confirm stays disabled while one field is still blank.
        assertFalse(confirm.isEnabled)
        page.findViewById<EditText>(R.id.et_receive_address).setText("1 Main St")
        assertTrue(confirm.isEnabled)
        confirm.performClick()
        App.idle()
        // Confirming closes the page.
        assertTrue(page.isFinishing)
        // A fresh instance reads what the page stored, so the values outlive the finished page.
        val kept = PointMallInfoSP()
        assertEquals(listOf("Ann", "0912345678", "1 Main St"), listOf(kept.receiveName, kept.receivePhone, kept.receiveAddress))
    }
}
