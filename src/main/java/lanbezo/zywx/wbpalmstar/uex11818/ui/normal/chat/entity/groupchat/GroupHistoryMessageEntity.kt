package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.chat.entity.groupchat

import java.io.Serializable

/** A group's messages, oldest first: the chat server's history reply (type 3). */
class GroupHistoryMessageEntity : Serializable {
    var groupId: String? = null
    var messages: ArrayList<GroupMessageEntity>? = null
}
