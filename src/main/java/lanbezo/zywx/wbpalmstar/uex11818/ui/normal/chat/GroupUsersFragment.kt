/*
 * Holds the group being edited and its member list in fields that outlive the view. The setters
 * store values and redraw only when a view exists, and onCreateView redraws from the stored
 * values. buildUpdateGroupEntity reads the name and password from the live text fields, so without
 * a view both come out null.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.chat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.fuzh.vnsx3.vnsxv3.databinding.FragmentGroupUsersBinding
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.chat.entity.groupchat.GroupRoomEntity
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.chat.entity.groupchat.GroupUserEntity
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.chat.entity.groupchat.UpdateGroupEntity

/**
 * A group's name, password and members, as the group info pages edit them; "Add members" asks the
 * host ([Listener]) for the member picker.
 */
class GroupUsersFragment : Fragment() {

    interface Listener {
        fun closeActivity()
        fun showUserPicker(selectedGroupUsers: ArrayList<GroupUserEntity>)
    }

    private var binding: FragmentGroupUsersBinding? = null
    private var selectedUsers = ArrayList<GroupUserEntity>()
    private var groupRoom: GroupRoomEntity? = null

    fun setSelectedGroupUsers(users: ArrayList<GroupUserEntity>) {
        // The list is copied, so later changes to the caller's list do not show here.
        selectedUsers = ArrayList(users)
        showUsers()
    }

    fun setGroupRoom(room: GroupRoomEntity?) {
        groupRoom = room
        binding?.etGroupName?.setText(room?.groupName)
    }

    /** The group as edited: its id (none for a new group), name, password and member ids. */
    fun buildUpdateGroupEntity(): UpdateGroupEntity = UpdateGroupEntity().apply {
        groupId = groupRoom?.id
        // The name is trimmed but the password is not, and members without a userId are left out.
        groupName = binding?.etGroupName?.text?.toString()?.trim()
        password = binding?.etPassword?.text?.toString()
        userIds = ArrayList(selectedUsers.mapNotNull { it.userId })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentGroupUsersBinding.inflate(inflater, container, false)
        this.binding = binding
        binding.etGroupName.setText(groupRoom?.groupName)
        binding.btnAddUsers.setOnClickListener {
            (activity as? Listener)?.showUserPicker(ArrayList(selectedUsers))
        }
        showUsers()
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    private fun showUsers() {
        val binding = binding ?: return
        binding.llUsers.removeAllViews()
        selectedUsers.forEach { user ->
            binding.llUsers.addView(TextView(requireContext()).apply {
                // Members without a nickname show their userId.
                text = user.nickName ?: user.userId
                setPadding(0, 8, 0, 8)
            })
        }
    }
}
