/*
 * Shows one chat group's members by asking over EventBus and filling a column of text rows from
 * the answer. onStart registers and posts a member query for groupId. onEvent accepts only type-10
 * answers for that same group and rebuilds the rows. onStop unregisters again. The group id lives
 * only in a field, so setGroupId has to be called on each instance before it starts.
 */
package member

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.fuzh.vnsx3.vnsxv3.databinding.DialogChatMembersBinding
import ext.JsonHelper
import app.appearance.AppConfig
import lanbezo.zywx.wbpalmstar.uex11818.interfaces.eventBus.chat.ChatGroupReceiveEvent
import lanbezo.zywx.wbpalmstar.uex11818.interfaces.eventBus.chat.ChatGroupRequestEvent
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.chat.entity.groupchat.GroupUserListEntity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/** A group's members: asked of the chat server when shown (members query, answer type 10). */
class ChatMemberDialogFragment : DialogFragment() {

    interface Listener

    private var binding: DialogChatMembersBinding? = null
    private var groupId: String? = null

    fun setGroupId(groupId: String?) {
        this.groupId = groupId
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DialogChatMembersBinding.inflate(inflater, container, false)
        this.binding = binding
        binding.btnClose.setOnClickListener { dismissAllowingStateLoss() }
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // The isRegistered check keeps a repeated onStart from registering a second time, which
        // EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        ChatGroupRequestEvent(ChatGroupRequestEvent.Type.REQUEST_QUERY_GROUP_USER).also {
            it.setGroupId(groupId)
            EventBus.getDefault().post(it)
        }
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ChatGroupReceiveEvent) {
        if (event.type != 10) return
        val list = JsonHelper.fromJson(event.responseContent, AppConfig.gson(), GroupUserListEntity::class.java) ?: return
        // Answers for other groups are ignored, because any registered subscriber receives every
        // type-10 answer.
        if (list.groupId != groupId) return
        // If the view is already gone when the answer arrives, the answer is dropped.
        val binding = binding ?: return
        // Old rows are removed first, so a repeated answer replaces the list instead of extending
        // it.
        binding.llMembers.removeAllViews()
        list.groupUsers.orEmpty().forEach { user ->
            binding.llMembers.addView(TextView(requireContext()).apply {
                // A member without a nickname is shown by user id.
                text = user.nickName ?: user.userId
                // These padding values are raw pixels, not dp.
                setPadding(0, 8, 0, 8)
            })
        }
    }
}
