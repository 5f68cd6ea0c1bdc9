package chat

import android.widget.TextView
import com.fuzh.vnsx3.vnsxv3.R
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.chat.dialog.RedPacketDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.RedPack
import stubs.backend.ChatPacketRoutes
import testsupport.AccountSupport
import testsupport.App
import testsupport.AppRule

/**
 * Opening a group's red packet: the dialog shows the share won, and the balance grows by it.
 * The chat room that lists packet messages is not in the build, so the test opens the dialog the
 * way the room does (setPacket with the group's packet, then show) over the main screen.
 */
@RunWith(RobolectricTestRunner::class)
class RedPacketTest {

    @get:Rule
    val app = AppRule()

    @Test
    fun openingAGroupPacketShowsTheAmountAndPaysIt() {
        val main = app.launchToMain()
        val user = AccountSupport.register(app.backend)
        user.balance = 50.0
        AccountSupport.logIn(app.backend)
        val sender = app.user("sender01", balance = 0.0)
        val packet = ChatPacketRoutes.addPacket(sender, "g1", 10.0, 3)

        val dialog = RedPacketDialog(main).apply {
            setPacket("chat-token", RedPack().apply { id = packet["id"] as String }, RedPacketDialog.ChatFrom.CHAT_GROUP)
        }
        dialog.show()
        App.click(main, app.context.getString(R.string.red_packet_open))
        val money = dialog.findViewById<TextView>(R.id.moneyText)!!
        App.waitUntil("the amount") { money.isShown && money.text.isNotEmpty() }

        val won = user.balance - 50.0
        assertTrue("won $won", won > 0 && won <= 10.0)
        assertEquals(won, money.text.toString().replace(",", "").toDouble(), 0.001)
        App.waitUntil("the balance read again") { Math.abs(UserDataManager.money - user.balance) < 0.001 }
    }
}
