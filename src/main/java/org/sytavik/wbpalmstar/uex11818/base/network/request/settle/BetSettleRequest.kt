package org.sytavik.wbpalmstar.uex11818.base.network.request.settle

/** A page of the user's bets waiting for their draw (of one game when gameId is set). */
class BetSettleRequest(
    val page: Int = 1,
    val rows: Int = 50,
    val gameId: Long? = null,
)
