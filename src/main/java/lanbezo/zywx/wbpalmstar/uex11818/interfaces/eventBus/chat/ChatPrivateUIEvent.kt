package lanbezo.zywx.wbpalmstar.uex11818.interfaces.eventBus.chat

import lanbezo.zywx.wbpalmstar.uex11818.data.remote.response.chat.ChatPrivateRoom
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.BaseEvent

/**
 * * 描述: 私聊 UI 事件 (open a private room with a user, or show a message from the chat server)
 */
class ChatPrivateUIEvent(
    val type: Type?,
    val chatUserId: Long? = null,
    val room: ChatPrivateRoom.Room? = null,
    val title: String? = null,
    val msg: String? = null,
) : BaseEvent() {

    enum class Type {
        OPEN_PRIVATE_CHAT_ROOM,
        SHOW_MESSAGE,
        KICK_OUT_PRIVATE_CHAT_ROOM,
    }
}
