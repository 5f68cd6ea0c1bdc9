package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.chat

import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.chat.entity.groupchat.GroupUserEntity

/** The group editor's member picker: the members kept go to the host's [Listener]. */
class UserPickerDialog : UserSelectionFragment() {

    interface Listener {
        fun onUsersSelected(selectedGroupUsers: ArrayList<GroupUserEntity>)
    }

    private var groupId: String? = null

    fun setGroupId(groupId: String?) {
        this.groupId = groupId
    }

    override fun onConfirm(selected: ArrayList<GroupUserEntity>) {
        (activity as? Listener)?.onUsersSelected(selected)
    }
}
