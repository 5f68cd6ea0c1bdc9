package org.sytavik.wbpalmstar.uex11818.base.data.remote.response.chat

import java.io.Serializable
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.BaseOutput

/** The chat socket's sign data (ChatApi.getChatSignData): the platform code and the login sign. */
class ChatSignData : BaseOutput(), Serializable {
    var t: T? = null

    class T : Serializable {
        var platCode: String? = null
        var sign: String? = null
    }
}
