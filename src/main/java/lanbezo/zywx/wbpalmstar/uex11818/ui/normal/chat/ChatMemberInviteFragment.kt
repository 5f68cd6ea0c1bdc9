package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.chat

import android.os.Bundle
import android.util.Log
import androidx.lifecycle.lifecycleScope
import bt.AppComponent
import kotlinx.coroutines.launch
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.chat.entity.groupchat.GroupUserEntity
import org.sytavik.wbpalmstar.uex11818.base.data.manager.ChatManager

/**
 * Invite into a group: the chat users this user follows (ChatApi.getFollowingUsers), to tick;
 * the ticked ones go to the room ([Listener]), which opens the group info page with them.
 */
class ChatMemberInviteFragment : UserSelectionFragment() {

    interface Listener : UserSelectionFragment.Listener

    private var groupId: String? = null

    fun setGroupId(groupId: String?) {
        this.groupId = groupId
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val token = ChatManager.chatConfigOutput?.token ?: return
        lifecycleScope.launch {
            try {
                val following = AppComponent.getInstance().getChatApi().getFollowingUsers(token)
                setUsers(ArrayList(following.map { f ->
                    GroupUserEntity().apply {
                        userId = f.chatUserId?.toString()
                        nickName = f.nickName
                    }
                }))
            } catch (e: Exception) {
                Log.e("ChatMemberInvite", "following users: ${e.message}")
            }
        }
    }
}
