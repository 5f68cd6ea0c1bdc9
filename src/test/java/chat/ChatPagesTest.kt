/*
 * Drives two chat activities directly with Robolectric instead of navigating to them: each one is
 * built from an Intent carrying a chosen extra, and its visible texts are then checked. The
 * service list page gets a chat config that either has a room or is empty, and it must show the
 * matching title. The group info page gets a list of users, and its save click is observed as a
 * ChatGroupRequestEvent on the default EventBus. Every controller built here is added to the
 * rule's controllers list.
 */
package chat

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import com.fuzh.vnsx3.vnsxv3.R
import lanbezo.zywx.wbpalmstar.uex11818.interfaces.eventBus.chat.ChatGroupRequestEvent
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.chat.ChatGroupInfoActivity
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.chat.ChatServiceListActivity
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.chat.entity.groupchat.GroupUserEntity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.chat.ChatConfigOutput
import testsupport.App
import testsupport.AppRule

/**
 * Chat pages that nothing in the built app opens yet (the tests start them): the chat service page's
 * title tells whether the session has a room; the new-group page sends the group chosen to the chat
 * server.
 */
@RunWith(RobolectricTestRunner::class)
class ChatPagesTest {

    @get:Rule
    val app = AppRule()

    private fun text(id: Int) = app.context.getString(id)

    /**
     * Builds the activity from an Intent whose extras the lambda fills in, and records the
     * controller in app.controllers. It then runs Robolectric's setup, which takes the activity
     * through create, start, resume and visible, before returning the instance.
     */
    private fun <T : Activity> start(type: Class<T>, extras: Intent.() -> Unit): T {
        val controller = Robolectric.buildActivity(type, Intent(app.context, type).apply(extras))
        app.controllers += controller
        return controller.setup().get()
    }

    /**
     * Subscriber that collects every ChatGroupRequestEvent posted while it is registered, so the
     * test can check the events after the click instead of inside the handler.
     */
    class Requests {
        val seen = mutableListOf<ChatGroupRequestEvent>()
        @Subscribe
        fun on(event: ChatGroupRequestEvent) {
            seen += event
        }
    }

    @Test
    fun serviceListTitleTellsWhetherTheSessionHasARoom() {
        app.launchToMain()
        // A config with a token and a room whose id is 1 counts as a session with a room. The
        // second page gets a bare ChatConfigOutput and must show the invalid title instead.
        val open = ChatConfigOutput().apply { token = "chat-token"; room = ChatConfigOutput.Room().apply { id = 1L } }
        val page = start(ChatServiceListActivity::class.java) { putExtra("lanbezo.zywx.wbpalmstar.uex11818.ARG_CHAT_CONFIG_OUTPUT", open) }
        assertTrue(App.describe(page), App.screenTexts(page).contains(text(R.string.chat_title_valid)))
        val none = start(ChatServiceListActivity::class.java) { putExtra("lanbezo.zywx.wbpalmstar.uex11818.ARG_CHAT_CONFIG_OUTPUT", ChatConfigOutput()) }
        assertTrue(App.describe(none), App.screenTexts(none).contains(text(R.string.chat_title_invalid)))
    }

    @Test
    fun newGroupPageSendsTheGroupToTheChatServer() {
        app.launchToMain()
        val users = arrayListOf(
            GroupUserEntity().apply { userId = "7"; nickName = "Alice" },
            GroupUserEntity().apply { userId = "8"; nickName = "Bob" },
        )
        val page = start(ChatGroupInfoActivity::class.java) { putExtra("lanbezo.zywx.wbpalmstar.uex11818.ARG_CHAT_GROUP_USER_LIST", users) }
        // The member names load asynchronously, so the test waits for both nicknames before it
        // types or clicks anything.
        App.waitUntil("the members") { App.screenTexts(page).containsAll(listOf("Alice", "Bob")) }
        // The subscriber is registered only around the click. It is unregistered in finally, so a
        // failing click does not leave it on the shared default bus.
        val requests = Requests().also { EventBus.getDefault().register(it) }
        try {
            page.findViewById<EditText>(R.id.etGroupName).setText("Friends")
            App.click(page, text(R.string.chat_group_info_save))
        } finally {
            EventBus.getDefault().unregister(requests)
        }
        // single fails if zero or several create requests were posted, while events of other types
        // are ignored. The payload must carry the typed name and the user ids in list order, "7"
        // then "8".
        val create = requests.seen.single { it.type == ChatGroupRequestEvent.Type.REQUEST_CREATE_GROUP }
        assertEquals("Friends", create.updateGroupEntity?.groupName)
        assertEquals(listOf("7", "8"), create.updateGroupEntity?.userIds)
        // Saving the group also finishes the page.
        assertTrue(page.isFinishing)
    }
}
