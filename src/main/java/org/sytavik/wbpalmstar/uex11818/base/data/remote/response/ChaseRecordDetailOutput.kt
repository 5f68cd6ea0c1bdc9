/*
 * Holds a single chase order in t, not a list despite the RowsData type name, beside a total
 * count. The order's userBets carries one ChaseBets per followed draw, identified by turnNum, with
 * its multiple, stake and win. Both t and userBets may be null when their keys are absent, so
 * readers must handle null as well as an empty list.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

import com.squareup.moshi.JsonClass

/** One chase order with the bet it placed on each draw. */
@JsonClass(generateAdapter = true)
class ChaseRecordDetailOutput : BaseOutput() {
    var t: RowsData? = null
    var total: Int? = null

    @JsonClass(generateAdapter = true)
    class RowsData {
        var id: Int? = null
        var orderNo: String? = null
        var gameId: Int? = null
        var gameName: String? = null
        var playCate: String? = null
        var play: String? = null
        var playName: String? = null
        var playCateName: String? = null
        var num: Int? = null
        var betInfo: String? = null
        var addTime: Long? = null
        var totalMoney: Double? = null
        var stopWin: Int? = null
        var status: Int? = null
        var userBets: MutableList<ChaseBets>? = null
    }

    class ChaseBets {
        var id: Int? = null
        var orderNo: String? = null
        var turnNum: String? = null
        var multiple: Int? = null
        var money: Double? = null
        var winMoney: Double? = null
        var status: Int? = null
    }
}
