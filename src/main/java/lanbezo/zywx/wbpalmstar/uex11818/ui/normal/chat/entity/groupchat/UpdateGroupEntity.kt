package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.chat.entity.groupchat

import java.io.Serializable
import java.security.MessageDigest

/** A group's new name, password and members, sent to the chat server to edit the group. */
class UpdateGroupEntity : Serializable {
    var groupId: String? = null
    var groupName: String? = null
    var password: String? = null
    var userIds: ArrayList<String>? = null

    /** The password travels as its MD5 (hex, lower case); an empty one stays empty. */
    fun md5Password() {
        val plain = password
        if (plain.isNullOrEmpty()) return
        password = MessageDigest.getInstance("MD5").digest(plain.toByteArray())
            .joinToString("") { "%02x".format(it) }
    }
}
