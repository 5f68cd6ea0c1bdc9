/*
 * Lists the user's chat groups and keeps them in sync through the EventBus. It posts a group-list
 * request and fills the list from the type 2 ChatGroupReceiveEvent reply. It asks again on types 8
 * and 9 and whenever the chat state reaches CHAT_CONNECTED, and it listens only while attached to
 * a window. openGroup passes the config and sign data last given to bind on to ChatGroupActivity
 * as extras, or null if bind was never called.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.chat

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.appearance.AppConfig
import ext.JsonHelper
import lanbezo.zywx.wbpalmstar.uex11818.databinding.ItemChatGroupBinding
import lanbezo.zywx.wbpalmstar.uex11818.interfaces.eventBus.chat.ChatGroupReceiveEvent
import lanbezo.zywx.wbpalmstar.uex11818.interfaces.eventBus.chat.ChatGroupRequestEvent
import lanbezo.zywx.wbpalmstar.uex11818.interfaces.eventBus.chat.ChatStateEvent
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.chat.entity.groupchat.GroupRoomEntity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.chat.ChatConfigOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.chat.ChatSignData
import org.sytavik.wbpalmstar.uex11818.ui.chat.ChatGroupActivity

/**
 * The user's chat groups (the chat server's group list, asked for over ChatService); a tap opens
 * the group's room (ChatGroupActivity) with the session's config and sign data.
 */
class ChatGroupView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    interface Listener {
        fun onNavigateHome()
    }

    /** The chat server's group list reply (type 2). */
    class GroupList {
        var groups: List<GroupRoomEntity>? = null
    }

    private var listener: Listener? = null
    private var configOutput: ChatConfigOutput? = null
    private var signData: ChatSignData? = null
    /**
     * Owned by this view and shared with the adapter; only the type 2 handler changes it.
     */
    private val groups = mutableListOf<GroupRoomEntity>()

    private val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(ItemChatGroupBinding.inflate(LayoutInflater.from(parent.context), parent, false).root) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val group = groups[position]
            // The row's views are looked up again on every bind, and the click keeps the group the
            // row showed at bind time.
            val item = ItemChatGroupBinding.bind(holder.itemView)
            item.tvGroupName.text = group.groupName
            item.tvLastMessage.text = group.lastMessage.orEmpty()
            holder.itemView.setOnClickListener { openGroup(group) }
        }

        override fun getItemCount() = groups.size
    }

    /**
     * It is shown from the start and drawn over the list, since it is added after it, until a type
     * 2 reply brings at least one group. Tapping it asks the listener to go home.
     */
    private val emptyView = TextView(context).apply {
        text = context.getString(res.R.string.chat_groups_empty)
        setPadding(32, 32, 32, 32)
        setOnClickListener { listener?.onNavigateHome() }
    }

    init {
        addView(RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@ChatGroupView.adapter
        }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(emptyView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /**
     * Only stores the values for later taps; nothing is redrawn.
     */
    fun bind(configOutput: ChatConfigOutput?, signData: ChatSignData?) {
        this.configOutput = configOutput
        this.signData = signData
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    /** Asks the chat server for the groups; the answer arrives as a type 2 ChatGroupReceiveEvent. */
    fun loadGroups() {
        // The view does not track whether a request is already pending, so repeated calls send
        // repeated requests.
        EventBus.getDefault().post(ChatGroupRequestEvent(ChatGroupRequestEvent.Type.REQUEST_QUERY_GROUP_LIST))
    }

    private fun openGroup(group: GroupRoomEntity) {
        context.startActivity(Intent(context, ChatGroupActivity::class.java).apply {
            putExtra("lanbezo.zywx.wbpalmstar.uex11818.ARG_CHAT_GROUP_ID", group.id)
            putExtra("lanbezo.zywx.wbpalmstar.uex11818.ARG_CHAT_GROUP", group)
            putExtra("lanbezo.zywx.wbpalmstar.uex11818.ARG_CHAT_SIGN_DATA", signData)
            putExtra("lanbezo.zywx.wbpalmstar.uex11818.ARG_CHAT_CONFIG_OUTPUT", configOutput)
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ChatGroupReceiveEvent) {
        when (event.type) {
            2 -> {
                // If parsing gives null or no groups, the list is cleared and the empty view is
                // shown.
                val list = JsonHelper.fromJson(event.responseContent, AppConfig.gson(), GroupList::class.java)
                // The whole list is replaced on each reply, not merged.
                groups.clear()
                list?.groups?.let { groups.addAll(it) }
                adapter.notifyDataSetChanged()
                emptyView.visibility = if (groups.isEmpty()) VISIBLE else GONE
            }
            // a group renamed, muted or removed: the list is asked for again
            8, 9 -> loadGroups()
        }
    }

    /** Requests sent before the socket was logged in are lost, so the list is asked for once it is. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ChatStateEvent) {
        if (event.chatStep == ChatStateEvent.ChatStep.CHAT_CONNECTED) loadGroups()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // EventBus rejects a second registration of the same subscriber, so a re-attach must not
        // register again.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    override fun onDetachedFromWindow() {
        // loadGroups is not called on re-attach, so groups changed while detached show only after
        // the next request.
        EventBus.getDefault().unregister(this)
        super.onDetachedFromWindow()
    }
}
