package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.chat.entity.groupchat

import java.io.Serializable

/** The chat server's reply to a group's member query (type 10). */
class GroupUserListEntity : Serializable {
    var groupId: String? = null
    var groupUsers: ArrayList<GroupUserEntity>? = null
}
