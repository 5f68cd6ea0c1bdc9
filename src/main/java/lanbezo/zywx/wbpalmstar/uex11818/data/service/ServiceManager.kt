package lanbezo.zywx.wbpalmstar.uex11818.data.service

/**
 * Which chat page last asked for the chat session: a page sets its category before it starts
 * ChatService, and the service reads it when it joins the rooms.
 */
object ServiceManager {

    enum class ChatRoomCategory {
        PUBLIC,
    }

    @Volatile
    var chatRoomCategory: ChatRoomCategory = ChatRoomCategory.PUBLIC
        private set

    fun setIsFromPublicChatRoom(category: ChatRoomCategory) {
        chatRoomCategory = category
    }
}
