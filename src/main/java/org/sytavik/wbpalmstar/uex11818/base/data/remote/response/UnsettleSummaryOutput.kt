package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

import com.squareup.moshi.JsonClass

/** Unsettled bets per game: how many and how much. */
@JsonClass(generateAdapter = true)
class UnsettleSummaryOutput : BaseOutput() {
    var rows: MutableList<Data>? = null
    var total: Int? = null

    @JsonClass(generateAdapter = true)
    class Data {
        var gameId: Long? = null
        var count: Long? = null
        var totalMoney: Double? = null
    }
}
