package org.sytavik.wbpalmstar.uex11818.base.network.result.last_lottery

/** A player who won a lottery jackpot; [isJackpot] "1" when the win was the jackpot itself. */
data class JackpotWinnerVOs(
    var userId: Long? = null,
    var userName: String? = null,
    var nickName: String? = null,
    var turnNum: String? = null,
    var winMoney: Double? = null,
    var isJackpot: String? = null,
)

