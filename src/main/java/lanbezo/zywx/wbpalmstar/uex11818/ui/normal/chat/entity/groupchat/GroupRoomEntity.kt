package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.chat.entity.groupchat

import java.io.Serializable

/**
 * A chat group as the chat server sends it (group list, subscribe reply, group update): its owner
 * and managers decide the menu a member gets; muteStatus 1 = members muted, 0 = open.
 */
class GroupRoomEntity : Serializable {
    var id: String? = null
    var groupName: String? = null
    var ownerId: String? = null
    var managerIds: ArrayList<String>? = null
    var muteStatus: Int? = null
    var memberCount: Int? = null
    var lastMessage: String? = null
}
