/*
 * Shows the stored users as check boxes, one per user in list order, ticking those whose userId is
 * in the preselected set. On confirm it dismisses itself and hands the ticked users to onConfirm.
 * setUsers redraws at once if a view exists, but setSelectedUsers only stores the ids, so it has
 * to come before the view is built for the ticks to show.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.chat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import com.fuzh.vnsx3.vnsxv3.databinding.DialogUserPickerBinding
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.chat.entity.groupchat.GroupUserEntity

/**
 * Chat users to tick, with a confirm button: the ticked ones go to the host's [Listener]
 * (the room opens the new group's info page with them).
 */
open class UserSelectionFragment : DialogFragment() {

    interface Listener {
        fun onUsersSelected(selectedGroupUsers: ArrayList<*>)
    }

    private var binding: DialogUserPickerBinding? = null
    private var users = ArrayList<GroupUserEntity>()
    /**
     * A user counts as ticked by id, not by object, so a preselected user without an id ticks
     * every user without one.
     */
    private var selectedIds = HashSet<String?>()

    fun setUsers(users: ArrayList<GroupUserEntity>) {
        this.users = ArrayList(users)
        showUsers()
    }

    fun setSelectedUsers(users: ArrayList<GroupUserEntity>) {
        selectedIds = users.mapTo(HashSet()) { it.userId }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DialogUserPickerBinding.inflate(inflater, container, false)
        this.binding = binding
        binding.btnConfirm.setOnClickListener {
            // The check box at index i belongs to users[i]. This holds as long as showUsers is the
            // only code adding children.
            val checked = users.filterIndexed { i, _ -> (binding.llUsers.getChildAt(i) as CheckBox).isChecked }
            dismissAllowingStateLoss()
            onConfirm(ArrayList(checked))
        }
        showUsers()
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    protected open fun onConfirm(selected: ArrayList<GroupUserEntity>) {
        (activity as? Listener)?.onUsersSelected(selected)
    }

    private fun showUsers() {
        val binding = binding ?: return
        binding.llUsers.removeAllViews()
        users.forEach { user ->
            binding.llUsers.addView(CheckBox(requireContext()).apply {
                text = user.nickName ?: user.userId
                isChecked = user.userId in selectedIds
            })
        }
        binding.tvEmpty.isVisible = users.isEmpty()
    }
}
