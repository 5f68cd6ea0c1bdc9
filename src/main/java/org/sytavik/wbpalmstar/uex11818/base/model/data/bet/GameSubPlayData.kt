package org.sytavik.wbpalmstar.uex11818.base.model.data.bet

/** A group of plays the bet page shows under one tab (a play category of the game). */
open class GameSubPlayData(
    open val playCode: String = "",
    open val playCateCode: String = "",
    open val playItems: List<GamePlayItemData> = emptyList(),
) {
    /** The least stake of a bet on the group's first play. */
    open fun getMinMoneyOfFirstStroke(): Double = playItems.firstOrNull()?.minMoney ?: 0.0
}
