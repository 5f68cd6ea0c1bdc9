package org.sytavik.wbpalmstar.uex11818.base.data.manager

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.chat.ChatConfigOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.chat.ChatSignData

/**
 * The chat session the chat service opened for the user (null until it has one, or after it is
 * cleared), the socket's sign data, and whether the socket is logged in.
 */
object ChatManager {

    @get:JvmName("chatConfig")
    @set:JvmName("chatConfig")
    var chatConfigOutput: ChatConfigOutput? = null

    @Volatile
    var signData: ChatSignData? = null

    @Volatile
    var isConnected: Boolean = false

    fun getChatConfigOutput(): ChatConfigOutput? = chatConfigOutput

    fun setChatConfigOutput(config: ChatConfigOutput?) {
        chatConfigOutput = config
        if (config == null) signData = null
    }
}
