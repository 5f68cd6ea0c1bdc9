package org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus
import lanbezo.zywx.wbpalmstar.uex11818.data.remote.response.chat.ChatMessage

class ChatUnreadCountEvent(var counts : Int = 0) : BaseEvent() {

    fun setMessageList(list : List<ChatMessage>) {
        // Chat types that count towards the unread total
        val type = listOf(
            1 ,
            6 ,
            7 ,
            8 ,
            10 ,
            11 ,
            12 ,
            14
        )
        counts = list.filter {
            (it.chatType in type)
        }.size
    }
}
