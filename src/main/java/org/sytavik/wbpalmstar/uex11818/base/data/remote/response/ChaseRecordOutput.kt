/*
 * Lists chase orders in rows, with total for paging. Each RowsData is a summary without per-draw
 * bets, which ChaseRecordDetailOutput carries in userBets.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

import com.squareup.moshi.JsonClass

/** The user's chase orders. */
@JsonClass(generateAdapter = true)
class ChaseRecordOutput : BaseOutput() {
    var rows: MutableList<RowsData>? = null
    var total: Int? = null

    class RowsData {
        var id: Int? = null
        var orderNo: String? = null
        var gameId: Int? = null
        var gameName: String? = null
        var playCateName: String? = null
        var playName: String? = null
        var num: Int? = null
        var finishNum: Int? = null
        var addTime: Long? = null
        var totalMoney: Double? = null
        var status: Int? = null
    }
}
