package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

import com.squareup.moshi.JsonClass

/** Push messages: promotion notices for guests, the user's messages when signed in. */
@JsonClass(generateAdapter = true)
class PushMsgListOutput : BaseOutput() {
    var rows: List<Data>? = null
    var total: Int? = null

    class Data {
        var id: Long? = null
        var title: String? = null
        var content: String? = null
        var addTime: Long? = null
        var isRead: Int? = null
        var msgType: Int? = null
        var rechLevel: String? = null
    }
}
