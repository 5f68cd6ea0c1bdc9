package org.sytavik.wbpalmstar.uex11818.model.data

import org.sytavik.wbpalmstar.uex11818.base.model.data.bet.GameSubPlayData

/**
 * A play group of a live game: its items, and what the picks in them make (the bet contents and
 * their count, and the lines the bet panel shows).
 */
class LiveGameSubPlayData(
    override val playCode: String,
    override val playCateCode: String,
    override val playItems: List<LiveGamePlayItemData>,
) : GameSubPlayData(playCode, playCateCode, playItems) {

    /** The picked contents, one bet each, in the order of the items' contents. */
    var betInfoList: List<String> = emptyList()
        private set

    /** How many bets the picks make. */
    var currentBetCount: Long = 0L
        private set

    /** (item, picked content) of each bet, and (picked content, its odd). */
    var displayList: List<Pair<String, String>> = emptyList()
        private set
    var displayMaxRewardList: List<Pair<String, String>> = emptyList()
        private set

    suspend fun updateBetInfo() {
        betInfoList = playItems.filter { it.isSatisfiedRequirement }.flatMap { item ->
            item.selectedContentSet.sortedBy { item.contents.indexOf(it) }
        }
        currentBetCount = betInfoList.size.toLong()
    }

    suspend fun updateBetDisplay(isNeedRefreshMinBet: Boolean = true) {
        val picked = playItems.flatMap { item ->
            item.selectedContentSet.sortedBy { item.contents.indexOf(it) }.map { item to it }
        }
        displayList = picked.map { (item, content) ->
            item.itemName to (item.i18nContents.getOrNull(item.contents.indexOf(content)) ?: content)
        }
        displayMaxRewardList = picked.map { (item, content) -> content to item.getOdd(item.contents.indexOf(content)) }
    }
}
