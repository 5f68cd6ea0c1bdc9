package org.sytavik.wbpalmstar.uex11818.base.network.result.bet_record

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.BaseOutput

/** A page of the user's lottery bet records, newest first; total counts them all. */
class TaldaTorOutput(
    val rows: List<TaldaTorOutputData>? = null,
    val total: Int? = null,
) : BaseOutput()

/** One lottery bet record. status: 0 waiting for the draw, 1 settled, 2 cancelled. */
class TaldaTorOutputData {
    var id: Long? = null
    var orderNo: String? = null
    var gameId: Long? = null
    var gameName: String? = null
    var gameCode: String? = null
    var gameCateCode: String? = null
    var turnNum: String? = null
    var play: String? = null
    var playCate: String? = null
    var playName: String? = null
    var playCateName: String? = null
    var betInfoCode: String? = null
    var totalMoney: Double? = null
    var winMoney: Double? = null
    var rewardRebate: Double? = null
    var winnable: Double? = null
    var validBetAmount: Double? = null
    var status: Int? = null
    var addTime: Long? = null
}
