/*
 * Models the user's chat session in flat fields: their role and the room's role list, the room,
 * red packets, counters, flags, and token and sid as text. The outer class, Role and Room are
 * Serializable, so the session can be passed in a Bundle; serializing it needs each RedPack in
 * packetList to be serializable as well.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.remote.response.chat

import com.squareup.moshi.JsonClass
import java.io.Serializable
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.BaseOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.RedPack

/** The chat session of the user: identity, role, room, token and red packets. */
@JsonClass(generateAdapter = true)
class ChatConfigOutput : BaseOutput(), Serializable {
    var role: Role? = null
    var fk: String? = null
    var nickName: String? = null
    var likeCount: Int? = null
    var roleList: MutableList<Role>? = null
    var packetList: MutableList<RedPack>? = null
    var room: Room? = null
    var token: String? = null
    var sid: String? = null
    var pushBet: String? = null
    /**
     * Text here, while UserInfoOutput.Data holds setted as an Int.
     */
    var setted: String? = null
    var balance: Double? = null
    var serviceGroupChatOpen: Int? = null
    var chatUserId: Long? = null
    var iconUrl: String? = null
    var followerCount: Int? = null
    var status: String? = null
    /**
     * Nullable Boolean, so it is true, false or unknown.
     */
    var chatSpeak: Boolean? = null
    /**
     * Text, unlike serviceGroupChatOpen above, which is an Int.
     */
    var servicePrvChatOpen: String? = null

    class Role : Serializable {
        var id: Long? = null
        var roleName: String? = null
        var icon: String? = null
        var bgColor: String? = null
        var level: Int? = null
    }

    class Room : Serializable {
        var id: Long? = null
        var roomName: String? = null
        var roomIcon: String? = null
        var chatRoomUrl: String? = null
    }
}
