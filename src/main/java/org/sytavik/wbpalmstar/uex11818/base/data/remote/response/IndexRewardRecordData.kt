package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

/** Recent wins the home page scrolls through. */
class IndexRewardRecordData : BaseOutput() {
    var rows: List<Row>? = null

    class Row {
        var nickName: String? = null
        var gameName: String? = null
        var winMoney: Double? = null
    }
}
