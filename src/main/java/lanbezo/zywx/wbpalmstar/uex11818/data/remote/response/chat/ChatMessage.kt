package lanbezo.zywx.wbpalmstar.uex11818.data.remote.response.chat

/** A chat message; chatType tells its kind (ChatUnreadCountEvent counts the types that are unread messages). */
class ChatMessage {
    var chatType: Int? = null
}
