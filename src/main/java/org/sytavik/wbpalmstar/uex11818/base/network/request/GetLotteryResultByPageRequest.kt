package org.sytavik.wbpalmstar.uex11818.base.network.request

/** The draw results of a game between two dates ("yyyy-MM-dd"), by page. */
class GetLotteryResultByPageRequest(
    val gameId: String?,
    val page: Int = 1,
    val rows: Int = 10,
    val startDate: String = "",
    val endDate: String = "",
    val refresh: Boolean = false,
)
