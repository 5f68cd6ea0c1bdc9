package lanbezo.zywx.wbpalmstar.uex11818.interfaces.eventBus.chat

import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.BaseEvent

/**
 * * 描述: 聊天室 UI 事件 (what the open chat pages should show)
 */
class ChatUIEvent constructor(
    val eventType: DataType?,
    val content: String? = null
) : BaseEvent() {

    enum class DataType {
        /**
         * * 描述: 聊天室已關閉: 顯示關閉彈窗 (content is its message)
         */
        SHOW_DIALOG_CLOSED,

        /**
         * * 描述: 聊天室已重新開放: 收起關閉彈窗
         */
        HIDE_DIALOG_CLOSED,
    }
}
