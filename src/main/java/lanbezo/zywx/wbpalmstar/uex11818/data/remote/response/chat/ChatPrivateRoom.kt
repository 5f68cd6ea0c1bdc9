package lanbezo.zywx.wbpalmstar.uex11818.data.remote.response.chat

import java.io.Serializable

/** The user's private chat rooms; a room is opened with the other user's chat id. */
class ChatPrivateRoom : Serializable {
    var rooms: ArrayList<Room>? = null

    class Room : Serializable {
        var id: String? = null
        var chatUserId: Long? = null
        var nickName: String? = null
    }
}
