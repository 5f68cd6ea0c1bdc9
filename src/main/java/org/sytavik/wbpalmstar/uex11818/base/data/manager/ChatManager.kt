package org.sytavik.wbpalmstar.uex11818.base.data.manager

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.chat.ChatConfigOutput

/** The chat session the chat service opened for the user (null until it has one, or after it is cleared). */
object ChatManager {

    @get:JvmName("chatConfig")
    @set:JvmName("chatConfig")
    var chatConfigOutput: ChatConfigOutput? = null

    fun getChatConfigOutput(): ChatConfigOutput? = chatConfigOutput

    fun setChatConfigOutput(config: ChatConfigOutput?) {
        chatConfigOutput = config
    }
}
