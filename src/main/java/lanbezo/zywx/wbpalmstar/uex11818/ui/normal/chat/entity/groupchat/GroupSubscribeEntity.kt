package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.chat.entity.groupchat

import java.io.Serializable

/** The chat server's reply to a subscription to a group's messages (type 4), with the group as it is. */
class GroupSubscribeEntity : Serializable {
    var groupId: String? = null
    var groupRoom: GroupRoomEntity? = null
}
