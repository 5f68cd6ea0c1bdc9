package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.chat

/** The group list page's member picker: told the members chosen for a new group. */
interface ChatGroupPanel {

    interface Callback {
        fun onGroupUsersSelected(selectedGroupUsers: ArrayList<*>)
    }
}
