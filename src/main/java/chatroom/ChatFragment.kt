package chatroom

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.appearance.AppConfig
import com.fuzh.vnsx3.vnsxv3.databinding.FragmentChatRoomBinding
import com.fuzh.vnsx3.vnsxv3.databinding.ItemChatMessageBinding
import ext.JsonHelper
import lanbezo.zywx.wbpalmstar.uex11818.interfaces.eventBus.chat.ChatGroupReceiveEvent
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.chat.dialog.RedPacketDialog
import lanbezo.zywx.wbpalmstar.uex11818.interfaces.eventBus.chat.ChatGroupRequestEvent
import lanbezo.zywx.wbpalmstar.uex11818.interfaces.eventBus.chat.ChatStateEvent
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.chat.entity.groupchat.GroupHistoryMessageEntity
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.chat.entity.groupchat.GroupMessageEntity
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.chat.entity.groupchat.GroupRoomEntity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.sytavik.wbpalmstar.uex11818.base.data.manager.ChatManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.RedPack
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.chat.ChatConfigOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.chat.ChatSignData
import res.R

/**
 * A chat room's messages and the input that sends one: a group's room (ChatGroupActivity hands it
 * the group and its history) or, on the group list page, the session's public room (setChatData;
 * the fragment then asks for that room's history itself). New messages of its room arrive from the
 * chat server as type 5 ChatGroupReceiveEvents; a sent message shows when the server delivers it.
 */
class ChatFragment : Fragment() {

    interface Listener

    private var listener: Listener? = null
    private var binding: FragmentChatRoomBinding? = null
    private var configOutput: ChatConfigOutput? = null
    private var groupRoom: GroupRoomEntity? = null

    /** The public room's id when this fragment shows it (it then loads its own history). */
    private var publicRoomId: String? = null
    private val messages = mutableListOf<GroupMessageEntity>()

    private val roomId: String?
        get() = groupRoom?.id ?: publicRoomId ?: (ChatManager.chatConfigOutput ?: configOutput)?.room?.id?.toString()

    private val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(ItemChatMessageBinding.inflate(LayoutInflater.from(parent.context), parent, false).root) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val message = messages[position]
            val item = ItemChatMessageBinding.bind(holder.itemView)
            item.tvNickName.text = message.nickName
            item.tvContent.text = if (message.msgType == 1) getString(R.string.chat_red_packet_message) else message.content
            // A red packet opens on a tap (the group's packet: the session's token and the packet's id).
            holder.itemView.setOnClickListener(if (message.msgType != 1) null else View.OnClickListener {
                RedPacketDialog(requireContext()).apply {
                    setPacket((ChatManager.chatConfigOutput ?: configOutput)?.token, RedPack().apply { id = message.packetId },
                        RedPacketDialog.ChatFrom.CHAT_GROUP)
                }.show()
            })
        }

        override fun getItemCount() = messages.size
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    /** The group list page's public room: the session's room. */
    fun setChatData(configOutput: ChatConfigOutput?, signData: ChatSignData?) {
        this.configOutput = configOutput
        publicRoomId = configOutput?.room?.id?.toString()
    }

    /** Subscribes to the public room and asks for its history (the group list page, on resume). */
    fun refresh() {
        if (groupRoom != null) return
        val id = roomId ?: return
        request(ChatGroupRequestEvent.Type.REQUEST_SUBSCRIBE_SERVER_GROUP_ROOM_MESSAGE, id)
        request(ChatGroupRequestEvent.Type.REQUEST_QUERY_GROUP_CHAT_HISTORY, id)
    }

    fun setGroupRoom(groupRoom: GroupRoomEntity) {
        this.groupRoom = groupRoom
    }

    fun updateGroupRoom(entity: GroupRoomEntity) {
        groupRoom?.muteStatus = entity.muteStatus
    }

    fun setHistoryMessages(entity: GroupHistoryMessageEntity, configOutput: ChatConfigOutput?) {
        this.configOutput = configOutput
        messages.clear()
        entity.messages?.let { messages.addAll(it) }
        adapter.notifyDataSetChanged()
        scrollToEnd()
    }

    /** A private room opened over this one: the input gives up its focus. */
    fun onPrivateChatOpened() = onOutsideTouch()

    fun containsPoint(x: Int, y: Int): Boolean {
        val view = binding?.inputBar ?: return false
        val rect = Rect()
        return view.getGlobalVisibleRect(rect) && rect.contains(x, y)
    }

    fun onOutsideTouch() {
        binding?.etMessage?.clearFocus()
    }

    private fun request(type: ChatGroupRequestEvent.Type, groupId: String, content: String? = null) {
        EventBus.getDefault().post(ChatGroupRequestEvent(type).apply {
            setGroupId(groupId)
            this.content = content
        })
    }

    private fun send() {
        val input = binding?.etMessage ?: return
        val text = input.text.toString().trim()
        val id = roomId
        if (text.isEmpty() || id == null) return
        request(ChatGroupRequestEvent.Type.REQUEST_SEND_GROUP_MESSAGE, id, text)
        input.setText("")
    }

    private fun scrollToEnd() {
        if (messages.isNotEmpty()) binding?.rvMessages?.scrollToPosition(messages.size - 1)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ChatGroupReceiveEvent) {
        when (event.type) {
            // the public room's history (a group's comes through its activity)
            3 -> if (groupRoom == null) {
                val entity = JsonHelper.fromJson(event.responseContent, AppConfig.gson(), GroupHistoryMessageEntity::class.java)
                if (entity != null && entity.groupId == roomId) setHistoryMessages(entity, configOutput)
            }
            5 -> {
                val message = JsonHelper.fromJson(event.responseContent, AppConfig.gson(), GroupMessageEntity::class.java)
                if (message != null && message.groupId == roomId) {
                    messages += message
                    adapter.notifyItemInserted(messages.size - 1)
                    scrollToEnd()
                }
            }
        }
    }

    /** Requests sent before the socket was logged in are lost: the public room is asked for again. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ChatStateEvent) {
        if (event.chatStep == ChatStateEvent.ChatStep.CHAT_CONNECTED) refresh()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentChatRoomBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = binding ?: return
        binding.rvMessages.layoutManager = LinearLayoutManager(requireContext())
        binding.rvMessages.adapter = adapter
        binding.btnSend.setOnClickListener { send() }
        scrollToEnd()
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        binding = null
        super.onDestroyView()
    }
}
