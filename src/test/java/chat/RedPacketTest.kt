/*
 * Checks opening a red packet in a group room from start to finish. The user starts with a balance
 * of 50, a friend posts a packet of 10.0 to a shared group, and the test taps the packet's message
 * and then Open. The share won is taken from the change in the stub backend's balance. It must
 * match the amount shown in the dialog and, once the balance is read again, the app's
 * UserDataManager.money. The chat service is started by hand, as in the other chat tests, and
 * destroyed in finally.
 */
package chat

import android.widget.TextView
import com.fuzh.vnsx3.vnsxv3.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.base.data.service.ChatService
import org.sytavik.wbpalmstar.uex11818.ui.chat.ChatGroupActivity
import stubs.backend.ChatPacketRoutes
import stubs.backend.ChatRoutes
import testsupport.AccountSupport
import testsupport.App
import testsupport.AppRule

/**
 * A red packet in a group's room: tapped, it opens; Open shows the share won, and the balance grows
 * by it.
 */
@RunWith(RobolectricTestRunner::class)
class RedPacketTest {

    @get:Rule
    val app = AppRule()

    @Test
    fun openingAGroupPacketShowsTheAmountAndPaysIt() {
        app.state.bottomBar("HOME" to "Home", "CHAT" to "Chat", "MINE" to "Mine")
        val main = app.launchToMain()
        val me = AccountSupport.register(app.backend)
        // This is the baseline balance; the amount won is measured against it.
        me.balance = 50.0
        AccountSupport.logIn(app.backend)
        val friend = app.user("friend01")
        val group = ChatRoutes.addGroup("Lucky friends", friend, me)
        ChatPacketRoutes.addPacket(friend, group.id, 10.0, 3)

        val list = App.tap(app, main, "Chat")
        val service = Robolectric.buildService(ChatService::class.java, shadowOf(app.context).nextStartedService).create().startCommand(0, 1)
        try {
            App.waitUntil("the group list") { "Lucky friends" in App.screenTexts(list) }
            val room = App.tap(app, list, "Lucky friends")
            assertTrue(App.describe(room), room is ChatGroupActivity)
            val packetText = app.context.getString(R.string.chat_red_packet_message)
            App.waitUntil("the packet message") { packetText in App.screenTexts(room) }

            App.click(room, packetText)
            App.click(room, app.context.getString(R.string.red_packet_open))
            // The amount is read from the most recently opened dialog.
            val money = App.dialogs().last().findViewById<TextView>(R.id.moneyText)
            App.waitUntil("the amount") { money.isShown && money.text.isNotEmpty() }

            // For example, a balance of 53.25 gives won = 3.25, which must be above 0 and at most
            // the packet's 10.0.
            val won = me.balance - 50.0
            assertTrue("won $won", won > 0 && won <= 10.0)
            // The dialog groups thousands with commas, so they are stripped before parsing; the
            // values may differ by at most 0.001.
            assertEquals(won, money.text.toString().replace(",", "").toDouble(), 0.001)
            // The app's cached money changes only after it reads the balance again, so the test
            // waits instead of asserting at once.
            App.waitUntil("the balance read again") { Math.abs(UserDataManager.money - me.balance) < 0.001 }
        } finally {
            service.destroy()
        }
    }
}
