/*
 * A posted event that carries only a query type, and GET_ROOM_LIST is its one value.
 */
package lanbezo.zywx.wbpalmstar.uex11818.interfaces.eventBus.chat

import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.BaseEvent

/**
 * * 描述: 私聊頁面對聊天服務的查詢
 */
class ChatPrivateQueryEvent(val type: Type) : BaseEvent() {

    enum class Type {
        GET_ROOM_LIST,
    }
}
