package lanbezo.zywx.wbpalmstar.uex11818.interfaces.eventBus.chat

import lanbezo.zywx.wbpalmstar.uex11818.data.remote.response.chat.ChatMessage
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.BaseEvent

/**
 * * 描述: 聊天服務收到的系統消息 (type is its chatType; 13 = the room was closed for the user)
 */
class ChatSystemMessageEvent(val type: Int?, val message: ChatMessage? = null) : BaseEvent()
