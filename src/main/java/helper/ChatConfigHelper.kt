package helper

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.chat.ChatConfigOutput

/** Reads a chat session's config for the chat pages: whether it opened a room. */
class ChatConfigHelper {

    /** Runs [onValid] when the session has a room to chat in, else [onInvalid]. */
    fun bindConfig(config: ChatConfigOutput?, onValid: () -> Unit, onInvalid: () -> Unit) {
        if (config?.room?.id != null && !config.token.isNullOrEmpty()) onValid() else onInvalid()
    }
}
