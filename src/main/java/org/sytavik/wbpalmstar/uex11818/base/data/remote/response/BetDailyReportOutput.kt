package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

import com.squareup.moshi.JsonClass

/** The daily bet report: per game, the bets, winnings and rebates. */
@JsonClass(generateAdapter = true)
class BetDailyReportOutput : BaseOutput() {
    var rows: MutableList<Data>? = null
    var total: Int? = null

    @JsonClass(generateAdapter = true)
    class Data {
        var gameId: Long? = null
        var gameName: String? = null
        var rewardRebate: Double? = null
        var rebateMoney: Double? = null
        var totalMoney: Double? = null
        var count: Int? = null
    }
}
