package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

/** A reply of the API: success, msg and code; the screen that reads it adds the fields it uses. */
class UserNoticeOutput : BaseOutput() {
    var total: Int? = null
    var rows: List<Row>? = null

    /** One notice of the inbox: its type (MessageFilter.type), title, content, time and read flag. */
    class Row {
        var id: String? = null
        var type: String? = null
        var title: String? = null
        var content: String? = null
        var createTime: String? = null
        var isRead: Boolean = false
    }
}
