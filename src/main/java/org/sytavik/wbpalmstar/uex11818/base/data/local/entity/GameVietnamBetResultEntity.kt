package org.sytavik.wbpalmstar.uex11818.base.data.local.entity

import org.sytavik.wbpalmstar.uex11818.base.network.result.last_lottery.LastLotteryOutputData

/** A draw in which the user won: the game's title and the draw. */
data class GameVietnamBetResultEntity(
    val gameTitle: String? = null,
    val gameResult: LastLotteryOutputData? = null,
)
