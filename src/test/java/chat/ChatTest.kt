/*
 * Runs chat from the main screen with a three-entry bottom bar. A registered user logs in, and two
 * groups are seeded on the stub chat routes, only one of which includes the user, together with a
 * message from a friend. The test taps into the group list and then the room, and sends a message.
 * ChatService is built by hand from the Intent the list page recorded, because Robolectric records
 * started services without running them. The service is destroyed in finally whatever the outcome.
 */
package chat

import android.widget.EditText
import com.fuzh.vnsx3.vnsxv3.R
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.chat.ChatGroupListActivity
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.sytavik.wbpalmstar.uex11818.base.data.service.ChatService
import org.sytavik.wbpalmstar.uex11818.ui.chat.ChatGroupActivity
import stubs.backend.ChatRoutes
import testsupport.AccountSupport
import testsupport.App
import testsupport.AppRule

/**
 * Chat from the bottom bar: the user's groups; a group's room shows its history, and a message
 * sent from it shows once the chat server delivers it to the room.
 */
@RunWith(RobolectricTestRunner::class)
class ChatTest {

    @get:Rule
    val app = AppRule()

    @Test
    fun groupsRoomHistoryAndSend() {
        app.state.bottomBar("HOME" to "Home", "CHAT" to "Chat", "MINE" to "Mine")
        val main = app.launchToMain()
        val me = AccountSupport.register(app.backend)
        AccountSupport.logIn(app.backend)
        val friend = app.user("friend01")
        // addGroup takes the name and then the members. The second group leaves out me, so it must
        // stay off this user's list.
        val group = ChatRoutes.addGroup("Lucky friends", friend, me)
        ChatRoutes.addGroup("Not mine", friend)
        ChatRoutes.post(group, friend, "Hello everyone")

        val list = App.tap(app, main, "Chat")
        assertTrue(list is ChatGroupListActivity)
        // The page started the chat session's service; Android would run it.
        val started = shadowOf(app.context).nextStartedService
        // Takes the next recorded service Intent and runs create and then startCommand with flags
        // 0 and start id 1, as Android would.
        val service = Robolectric.buildService(ChatService::class.java, started).create().startCommand(0, 1)
        try {
            App.waitUntil("the group list") { "Lucky friends" in App.screenTexts(list) }
            // This is checked only after the wait, so the list has loaded before the absence is
            // asserted.
            assertTrue("Not mine" !in App.screenTexts(list))

            val room = App.tap(app, list, "Lucky friends")
            assertTrue(room is ChatGroupActivity)
            App.waitUntil("the group's history") { "Hello everyone" in App.screenTexts(room) }

            room.findViewById<EditText>(R.id.et_message).setText("Hi from me")
            App.click(room, app.context.getString(R.string.chat_send))
            // The sent text shows only once the chat server delivers it back to the room, not
            // merely once it is typed.
            App.waitUntil("the sent message") { "Hi from me" in App.screenTexts(room) }
            // The stub stores userId as a string, so me.id is converted before comparing. Both the
            // content and the sender must match on the same message.
            assertTrue(group.messages.any { it["content"] == "Hi from me" && it["userId"] == me.id.toString() })
        } finally {
            service.destroy()
        }
    }
}
