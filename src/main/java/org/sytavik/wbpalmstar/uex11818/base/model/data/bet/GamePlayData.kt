package org.sytavik.wbpalmstar.uex11818.base.model.data.bet

import org.sytavik.wbpalmstar.uex11818.base.network.request.bet.Bet

/** All the plays of one game. */
open class GamePlayData(
    open val subPlays: List<GameSubPlayData>,
) {
    val playItems: List<GamePlayItemData> get() = subPlays.flatMap { it.playItems }

    /** How many bets the picked contents make. */
    val betCount: Int get() = playItems.sumOf { it.selectedContentSet.size }

    fun clearSelection() = playItems.forEach { it.clearSelection() }

    /**
     * One bet per picked content, in the order of the play's contents, each staking
     * [amount] (at least the play's minimum) at the content's odd.
     */
    fun createBetList(gameId: Int, amount: Double, oddsProvider: ((String) -> String?)? = null): List<Bet> =
        playItems.flatMap { item ->
            item.selectedContentSet.sortedBy { item.contents.indexOf(it) }.map { content ->
                val index = item.contents.indexOf(content)
                Bet(
                    playCode = item.playCode,
                    playCateCode = item.playCateCode,
                    betInfo = content,
                    gameGroupId = 1L,
                    gameId = gameId,
                    money = maxOf(amount, item.findMinMoneyEachStroke(content)),
                    odds = item.getOdd(index, oddsProvider),
                ).apply {
                    play = content
                    displayTitle = item.itemName
                    displayInfo = item.i18nContents.getOrNull(index) ?: content
                    displayOdd = odds
                }
            }
        }
}
