/*
 * Lets the user edit a chat group's members and settings, talking to the chat layer only through
 * EventBus events. At startup it inflates the layout, wires the back and save buttons, and posts a
 * request for the group's users. Replies come back through onEvent. The user list is parsed, the
 * current user is removed, and the rest is handed to a single GroupUsersFragment. On Save, the
 * fragment's state becomes an UpdateGroupEntity; once confirmed, it is posted as an update request
 * and the activity finishes.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.chat

import android.os.Bundle
import android.view.View

import androidx.activity.ComponentActivity

import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import org.sytavik.wbpalmstar.uex11818.base.data.manager.ChatManager
import lanbezo.zywx.wbpalmstar.uex11818.databinding.ActivityChatGroupInfoBinding
import lanbezo.zywx.wbpalmstar.uex11818.interfaces.eventBus.chat.ChatGroupReceiveEvent
import lanbezo.zywx.wbpalmstar.uex11818.interfaces.eventBus.chat.ChatGroupRequestEvent
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.chat.entity.groupchat.GroupRoomEntity
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.chat.entity.groupchat.GroupUserEntity
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.chat.entity.groupchat.GroupUserListEntity
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.chat.entity.groupchat.UpdateGroupEntity

import app.base.BaseSkinActivity

import delegate.LazyBinding
import delegate.getValue
import hx.ActivityBindingFactory
import hx.BindingMode
import dialog.ConfirmDialogHelper
import app.appearance.AppConfig as ActivityProvider
import res.R
import app.common.ToastUtils
import yj.ColorResolver
import ext.JsonHelper as JsonUtils

class ChatGroupInfoEditActivity : BaseSkinActivity(), View.OnClickListener, GroupUsersFragment.Listener,
    UserPickerDialog.Listener {


    /**
     * One fragment instance lives as long as the activity. Both server user lists and picker
     * results are pushed into it.
     */
    private val userSelectFragment = GroupUsersFragment()

    /**
     * Called back by UserPickerDialog, and replaces the fragment's current selection.
     */
    override fun onUsersSelected(selectedGroupUsers: ArrayList<GroupUserEntity>) {
        userSelectFragment.setSelectedGroupUsers(selectedGroupUsers)
    }

    override fun closeActivity() {
        finish()
    }

    /**
     * The same list is passed as both the selected users and the available users. groupId may be
     * null here.
     */
    override fun showUserPicker(selectedGroupUsers: ArrayList<GroupUserEntity>) {
        UserPickerDialog().run {
            setSelectedUsers(selectedGroupUsers)
            setUsers(selectedGroupUsers)
            setGroupId(this@ChatGroupInfoEditActivity.groupId)
            showNow(supportFragmentManager, "")
        }
    }

    /**
     * Read lazily from the intent extras. It is null when the extra is missing, and then no query
     * or update request is ever posted.
     */
    private val groupId by lazy {
        intent?.extras?.getString("lanbezo.zywx.wbpalmstar.uex11818.ARG_CHAT_GROUP_ID")
    }

    /**
     * Only read inside showSelectedUsers, so it is first touched after a user-list reply arrives.
     */
    private val groupRoom by lazy {
        intent?.extras?.getSerializable("lanbezo.zywx.wbpalmstar.uex11818.ARG_CHAT_GROUP") as GroupRoomEntity
    }

    private val confirmDialog = ConfirmDialogHelper(this)

    /**
     * The binding is created on first access, and onCreate touches it first through
     * setContentView.
     */
    private val binding by LazyBinding { _: ComponentActivity ->
        ActivityBindingFactory.create(this, ActivityChatGroupInfoBinding::class.java, BindingMode.INFLATE)
    }

    private val useSelectionMode = true

    /**
     * Returns the constant useSelectionMode, so it is always true.
     */
    fun canGoBack(): Boolean = useSelectionMode

    private fun goBack() = finish()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        binding.titleBar.btnBack.setOnClickListener(this)
        binding.titleBar.btnSave.setOnClickListener(this)

        // The reply arrives asynchronously as a ChatGroupReceiveEvent of type 10.
        requestGroupUsers(groupId)

    }


    /**
     * Posts nothing when groupId is null.
     */
    fun requestGroupUsers(groupId: String?) {
        groupId?.let {
            ChatGroupRequestEvent(ChatGroupRequestEvent.Type.REQUEST_QUERY_GROUP_USER).apply {
                this.groupId = it
                EventBus.getDefault().post(this)
            }
        }
    }


    override fun applySkin(skinStyle: String) {
        super.applySkin(skinStyle)
        // Example: skinStyle "Dark" becomes "skin_bar_dark". Locale.ROOT keeps the lowercasing the
        // same on every device locale.
        ColorResolver.setSkinBackground(binding.titleBar.toolBar, "skin_bar_${skinStyle.lowercase(Locale.ROOT)}")
    }


    /**
     * MAIN delivery lets the handlers run fragment transactions. Event types other than 10 and 8
     * are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ChatGroupReceiveEvent) {
        // 10: group user list response, 8: group update response
        when (event.type) {
            10 -> {
                handleGroupUsers(event.responseContent)
            }

            8 -> {
                handleUpdateGroupResponse(event.responseContent)
            }

        }

    }

    private fun handleUpdateGroupResponse(responseContent: String?) {
        val responseEntity: UpdateGroupEntity? =
            JsonUtils.fromJson(responseContent, ActivityProvider.gson(), UpdateGroupEntity::class.java)

    }

    /**
     * If parsing yields null, an empty entity is used instead. If its user list is null, nothing
     * is shown.
     */
    private fun handleGroupUsers(responseContent: String?) {
        val usersEntity: GroupUserListEntity =
            JsonUtils.fromJson(responseContent, ActivityProvider.gson(), GroupUserListEntity::class.java)
                ?: GroupUserListEntity()
        // If chatConfigOutput is null, the chain gives null and toString() turns it into "null",
        // so normally nothing matches. Only the first matching entry is removed.
        usersEntity.groupUsers?.firstOrNull { it.userId == ChatManager.chatConfigOutput?.chatUserId.toString() }
            ?.let {
                usersEntity.groupUsers?.remove(it)
            }



        usersEntity.groupUsers?.let {
            showSelectedUsers(it)
        }
    }


    /**
     * Data is set before the fragment is attached. The isAdded check lets repeated replies reuse
     * the fragment without adding it twice.
     */
    private fun showSelectedUsers(users: ArrayList<GroupUserEntity>) {
        userSelectFragment.setSelectedGroupUsers(users)
        userSelectFragment.setGroupRoom(groupRoom)
        supportFragmentManager.beginTransaction().apply {
            if (!userSelectFragment.isAdded) {
                add(
                    R.id.fl_group_users,
                    userSelectFragment
                )
            }
            commit()
        }
    }

    /**
     * The server's answer comes back as event type 8.
     */
    fun requestUpdateGroup(groupId: String, entity: UpdateGroupEntity) {
        ChatGroupRequestEvent(ChatGroupRequestEvent.Type.REQUEST_UPDATE_GROUP).apply {
            this.updateGroupEntity = entity
            this.groupId = groupId
            EventBus.getDefault().post(this)
        }

    }


    override fun onClick(v: View?) {
        when (v?.id) {
            binding.titleBar.btnBack.id -> {
                goBack()
            }

            binding.titleBar.btnSave.id -> {
                // The entity is built from the fragment's state at the moment Save is pressed,
                // before the dialog opens.
                val entity = userSelectFragment.buildUpdateGroupEntity()
                // The trailing lambda runs on confirmation. The other callbacks only show toasts
                // or do nothing.
                confirmDialog.show(entity,
                    onCancelShow = {
                        ToastUtils.show(this@ChatGroupInfoEditActivity, getString(R.string.group_edit_cancel_tip))
                    },
                    onLeave = {
                    },
                    onDismissed = {
                        ToastUtils.show(this@ChatGroupInfoEditActivity, getString(R.string.group_edit_dismissed_tip))
                    }

                ) {
                    //开始编辑群
                    entity.md5Password()
                    // The update is posted only for a non-null groupId.
                    groupId?.let { groupId ->
                        requestUpdateGroup(groupId, entity)
                    }
                    // Finishes right after posting, without waiting for the type 8 reply.
                    goBack()
                }
            }
        }


    }

}
