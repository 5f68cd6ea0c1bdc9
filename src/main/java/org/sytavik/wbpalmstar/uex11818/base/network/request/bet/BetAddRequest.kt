package org.sytavik.wbpalmstar.uex11818.base.network.request.bet

/**
 * Places bets on a game's current turn: each bet of betList costs its money times its multiple.
 * With ignoreOddsChange the server takes the bets even when their odds changed meanwhile.
 */
class BetAddRequest(
    val gameId: Long?,
    val tag: String?,
    val betList: List<Bet>,
    val ignoreOddsChange: Boolean = false,
)
