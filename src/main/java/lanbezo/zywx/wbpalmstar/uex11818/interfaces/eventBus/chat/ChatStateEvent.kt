package lanbezo.zywx.wbpalmstar.uex11818.interfaces.eventBus.chat

import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.BaseEvent

/**
 * * 描述: 聊天服務的連線步驟 (ChatService posts each step it reaches)
 */
class ChatStateEvent(val chatStep: ChatStep?) : BaseEvent() {

    enum class ChatStep {
        /** 請求聊天配置參數 (the session: ChatApi.initChat) */
        CHAT_CONFIG,
        /** 請求聊天用戶簽名 (the sign data for the socket) */
        CHAT_SIGN,
        /** 開始連接服務器 */
        CHAT_CONNECT,
        /** 登入成功 */
        CHAT_CONNECTED,
        /** 重新連接中 */
        CHAT_RECONNECT,
        /** 連接失敗 */
        CHAT_DISCONNECT,
    }
}
