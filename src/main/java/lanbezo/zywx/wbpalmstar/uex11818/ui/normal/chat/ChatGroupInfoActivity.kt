/*
 * Shows the pre-chosen members in a GroupUsersFragment and lets the user change them with a
 * UserPickerDialog. On save it posts a create-group request on the EventBus. The page finishes
 * with RESULT_OK right after posting, without waiting for the chat server's answer.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.chat

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.activity.ComponentActivity
import app.base.BaseActivity
import app.common.ToastUtils
import delegate.LazyBinding
import delegate.getValue
import hx.ActivityBindingFactory
import hx.BindingMode
import lanbezo.zywx.wbpalmstar.uex11818.databinding.ActivityChatGroupInfoBinding
import lanbezo.zywx.wbpalmstar.uex11818.interfaces.eventBus.chat.ChatGroupRequestEvent
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.chat.entity.groupchat.GroupUserEntity
import org.greenrobot.eventbus.EventBus
import res.R

/**
 * A new group: the members chosen before (extra ARG_CHAT_GROUP_USER_LIST), a name and an optional
 * password. Save asks the chat server to make the group and closes the page with RESULT_OK.
 */
class ChatGroupInfoActivity : BaseActivity(), View.OnClickListener, GroupUsersFragment.Listener,
    UserPickerDialog.Listener {

    private val usersFragment = GroupUsersFragment()

    private val selectedUsers: ArrayList<GroupUserEntity> by lazy {
        // Anything in the extra that is not a GroupUserEntity is dropped, and a missing extra
        // gives an empty list.
        val list = intent?.extras?.getSerializable("lanbezo.zywx.wbpalmstar.uex11818.ARG_CHAT_GROUP_USER_LIST") as? ArrayList<*>
        ArrayList(list.orEmpty().filterIsInstance<GroupUserEntity>())
    }

    private val binding by LazyBinding { _: ComponentActivity ->
        ActivityBindingFactory.create(this, ActivityChatGroupInfoBinding::class.java, BindingMode.INFLATE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        binding.titleBar.btnBack.setOnClickListener(this)
        binding.titleBar.btnSave.setOnClickListener(this)
        // The fragment has no view yet, so this only stores the list; its onCreateView draws it.
        usersFragment.setSelectedGroupUsers(selectedUsers)
        supportFragmentManager.beginTransaction().add(R.id.fl_group_users, usersFragment).commit()
    }

    override fun closeActivity() {
        finish()
    }

    override fun showUserPicker(selectedGroupUsers: ArrayList<GroupUserEntity>) {
        UserPickerDialog().run {
            // The picker always offers the members the page was opened with, with the current
            // members ticked, so a member can only be picked from that first list.
            setUsers(selectedUsers)
            setSelectedUsers(selectedGroupUsers)
            // showNow adds the dialog at once, after its users and ticks are set, so its first
            // view shows both.
            showNow(supportFragmentManager, "")
        }
    }

    override fun onUsersSelected(selectedGroupUsers: ArrayList<GroupUserEntity>) {
        usersFragment.setSelectedGroupUsers(selectedGroupUsers)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            binding.titleBar.btnBack.id -> finish()
            binding.titleBar.btnSave.id -> {
                val entity = usersFragment.buildUpdateGroupEntity()
                // The fragment trims the name, so a name of only spaces is caught here too. The
                // page then stays open with a toast.
                if (entity.groupName.isNullOrEmpty()) {
                    ToastUtils.show(this, getString(R.string.group_edit_cancel_tip))
                    return
                }
                entity.md5Password()
                ChatGroupRequestEvent(ChatGroupRequestEvent.Type.REQUEST_CREATE_GROUP).apply {
                    updateGroupEntity = entity
                    EventBus.getDefault().post(this)
                }
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }
}
