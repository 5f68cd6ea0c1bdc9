package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.chat.entity.groupchat

import java.io.Serializable

/**
 * One message of a group: a text (msgType 0) or a red packet (msgType 1, packetId names it).
 * userId is the sender's chat user id.
 */
class GroupMessageEntity : Serializable {
    var id: String? = null
    var groupId: String? = null
    var userId: String? = null
    var nickName: String? = null
    var content: String? = null
    var msgType: Int? = null
    var packetId: String? = null
    var time: Long? = null
}
