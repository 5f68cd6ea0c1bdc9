/*
 * Models a page of the user's bets as the API returns it. BetSettledOutput carries the rows, one
 * BetSettledOutputData per bet, and other, the page's sums in BetSettledOutputBetData. Moshi
 * generates a JSON adapter for the outer class through JsonClass. Every field is nullable and
 * defaults to null, so a field missing from the reply stays null.
 */
package org.sytavik.wbpalmstar.uex11818.base.network.result.settle

import com.squareup.moshi.JsonClass
import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData

/** A page of the user's bets and the page's sums ("other"). */
@JsonClass(generateAdapter = true)
data class BetSettledOutput(
    val rows: List<BetSettledOutputData>? = null,
    val other: BetSettledOutputBetData? = null
) : BaseResponseData()

/** One bet. */
data class BetSettledOutputData(
    var id: Long? = null,
    var orderNo: String? = null,
    var gameId: Long? = null,
    var gameName: String? = null,
    var turnNum: String? = null,
    var playName: String? = null,
    var playCateName: String? = null,
    var betInfo: String? = null,
    var money: Double? = null,
    var winMoney: Double? = null,
    var status: Int? = null,
    var addTime: Long? = null,
    var gameCode: String? = null,
    var gameCateCode: String? = null,
    var play: String? = null,
    var playCate: String? = null,
    var totalMoney: Double? = null,
    var rewardRebate: Double? = null,
    var winnable: Double? = null,
    var validBetAmount: Double? = null,
    var betInfoCode: String? = null,
    var multiple: Int? = null,
    var odds: String? = null
)

/** The sums of a page of bets. */
class BetSettledOutputBetData {
    /**
     * The sums are nullable doubles, so a screen that adds or shows them must supply its own
     * default when one is missing.
     */
    var totalMoney: Double? = null
    var totalWinMoney: Double? = null
    var count: Int? = null
    var rewardRebate: Double? = null
    var turnNum: String? = null
}
