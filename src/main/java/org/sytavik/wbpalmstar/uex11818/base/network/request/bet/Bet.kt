package org.sytavik.wbpalmstar.uex11818.base.network.request.bet

import android.icu.math.BigDecimal

/**
 * One bet line: a content (betInfo) of a play at its odds. money is the stake of one multiple; the
 * bet costs [betMoney] = money × multiple. The display* fields are what the confirm dialog shows.
 */
class Bet(
    val playCode: String,
    val playCateCode: String,
    val betInfo: String,
    val gameGroupId: Long,
    val gameId: Int,
    val money: Double,
    var odds: String = "",
) {
    var multiple: Int = 1
    var turnNum: String? = null
    /** The drawn result the content names (Wingo: the number or colour). */
    var play: String? = null
    var displayTitle: String = ""
    var displayInfo: String = ""
    var displayOdd: String = ""

    /** Recomputes the odd for a live bet (true) or a plain one. */
    @Transient
    var getOddsBlock: ((Boolean) -> String)? = null

    val betMoney: BigDecimal
        get() = BigDecimal(money.toString()).multiply(BigDecimal(multiple))
}
