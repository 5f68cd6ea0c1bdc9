package lanbezo.zywx.wbpalmstar.uex11818.interfaces.eventBus.chat

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.chat.ChatConfigOutput
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.BaseEvent

/**
 * * 描述: 聊天室資料事件 (the chat session posts it when its data changes)
 */
class ChatDataEvent constructor(
    val dataType: DataType?,
    val chatConfigOutput: ChatConfigOutput? = null
) : BaseEvent() {

    enum class DataType {
        /**
         * * 描述: 聊天室設定已取得 (chatConfigOutput carries the session, its token included)
         */
        CHAT_CONFIG,
    }
}
