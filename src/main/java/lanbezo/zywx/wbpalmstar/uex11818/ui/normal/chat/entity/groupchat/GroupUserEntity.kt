package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.chat.entity.groupchat

import java.io.Serializable

/** A member of a chat group (userId is the chat user id as a string). */
class GroupUserEntity : Serializable {
    var userId: String? = null
    var nickName: String? = null
    var iconUrl: String? = null
}
