package org.sytavik.wbpalmstar.uex11818.base.ui.common.page.bet_record.data

/**
 * One card of the bet records list (app.taldator.TaldaTorAdapter): viewType 0 a rebate record, 1 a
 * lottery bet, 2 a third-party game order. The mappers fill it under the reply's names; the
 * adapter reads it under the card's.
 */
class TaldaTorCardData(
    val viewType: Int = 1,
    val orderNo: String? = null,
    val firmName: String? = null,
    val firmType: String? = null,
    val betMoney: Double? = null,
    val reward: Double? = null,
    val betDate: String? = null,
    val gameId: Long? = null,
    val winnable: Double? = null,
    val gameName: String? = null,
    val gameNameCode: String? = null,
    val gameCateGameCode: String? = null,
    val turnNumber: String? = null,
    val play: String? = null,
    val playName: String? = null,
    val playCate: String? = null,
    val playCateName: String? = null,
    val validmoney: Double? = null,
    val betInfoCode: String? = null,
) {
    val type: Int get() = viewType
    val orderId: String? get() = orderNo
    val issueNo: String? get() = turnNumber
    val betAmount: Double? get() = betMoney
    val rebateAmount: Double? get() = reward
    val winAmount: Double? get() = reward
    val validBetAmount: Double? get() = validmoney
    val createTime: String? get() = betDate
    val gameSubName: String? get() = playCateName
    val playType: String? get() = playCate
    val resultCode: String? get() = play
    val betDesc: String? get() = playName
    val title: String? get() = firmName ?: gameName
}
