package org.sytavik.wbpalmstar.uex11818.base.network.result.last_lottery

import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData

/** The last draw of a game. */
class LastLotteryOutput : BaseResponseData() {
    var t: LastLotteryOutputData? = null
}

/** One draw: its turn, the numbers drawn ("1,2,3"), when it opened, and who won. */
class LastLotteryOutputData {
    var gameId: Long? = null
    var gameName: String? = null
    var turnNum: String? = null
    var openNum: String? = null
    var openTime: Long? = null
    var jackpotWinner: Int? = null
    var jackpotWinnerVOs: List<JackpotWinnerVOs>? = null
    /** The user's bets that won in this draw (play names). */
    var winPlays: List<String>? = null
}
