package org.sytavik.wbpalmstar.uex11818.base.data.remote.request.vietnam

/**
 * A chase: one bet (a play's content, betInfo) placed on each of the coming issues in bets, money
 * per multiple (betAmountNum bets per issue). With winStop 1 the issues left are cancelled after a
 * win. turnNum names the first issue.
 */
class ChaseBetAddInput(
    val gameId: Long?,
    val playCode: String?,
    val betInfo: String?,
    val uniqueId: String,
    val money: Long,
    val betAmountNum: Int,
    val winStop: Int,
    val bets: List<ChaseBets>,
    val type: Int,
    val turnNum: String?,
)

/** One issue of a chase and its multiple. */
class ChaseBets(
    val turnNum: String?,
    val multiple: Int?,
)
