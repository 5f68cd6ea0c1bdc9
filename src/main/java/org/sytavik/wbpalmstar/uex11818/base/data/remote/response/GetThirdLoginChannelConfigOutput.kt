package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

/** The third-party sign-in channels (thirdChannel "1" Google, "2" Facebook) and their app ids. */
class GetThirdLoginChannelConfigOutput : BaseOutput() {
    var rows: List<Row>? = null

    class Row {
        var thirdChannel: String? = null
        var appId: String? = null
        var clientToken: String? = null
        var isEnable: Boolean = false
    }
}
