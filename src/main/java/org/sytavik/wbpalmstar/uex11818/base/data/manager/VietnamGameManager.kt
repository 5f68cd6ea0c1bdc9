package org.sytavik.wbpalmstar.uex11818.base.data.manager

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.NavGameInfoOutput

/**
 * The state the lottery pages share about the game on screen: its current turn, and the chase
 * page's stake (betAmountNum bets per issue, at least minMoneyEachChase each).
 */
object VietnamGameManager {

    var turnNumber: String? = null
        private set

    fun setTurnNumber(currentTurnNum: String?) {
        turnNumber = currentTurnNum
    }

    /** How many bets one chase issue places. */
    var betAmountNum: Long = 1L

    /** The least stake of one bet of a chase issue. */
    var minMoneyEachChase: Long = 1L

    /** The games with their players online now, as the timeline last gave them (UserMessageService). */
    var gameOnlineUserCountList: List<NavGameInfoOutput.Game> = emptyList()
}
