/*
 * Turns the picks held in each live sub-play into lists of Bet requests, gathers their display
 * rows, and passes refresh calls on to every sub-play. The first createBetDataList emits one Bet
 * per betInfo entry of a sub-play and prices it with the sub-play's first play item. The second
 * walks each play item and emits one Bet per selected content, skipping items whose requirement is
 * unmet. Every method visits subPlays in list order, so the output lists follow sub-play order.
 */
package org.sytavik.wbpalmstar.uex11818.model.data

import com.squareup.moshi.JsonClass
import org.sytavik.wbpalmstar.uex11818.base.model.data.bet.GamePlayData
import org.sytavik.wbpalmstar.uex11818.base.network.request.bet.Bet

@JsonClass(generateAdapter = true)
data class LiveGamePlayData(
    override val subPlays: List<LiveGameSubPlayData>
) : GamePlayData(subPlays){

    /**
     * LIVE游戏累加所有子游戏玩法
     */
    suspend fun createBetDataList(
        gameId: Int,
        gameTypeId: Long,
        liveBet: Boolean = false
    ): List<Bet> = subPlays.map {data ->
        data.betInfoList.map {
            // When the sub-play's playCode is blank, the betInfo string itself becomes the play
            // code and the group id is fixed at 1. Otherwise the sub-play's code and
            // currentBetCount are used. Odds come from the first play item at index 0, so an empty
            // playItems list makes first() throw.
            Bet(
                playCode = data.playCode.ifBlank { it },
                playCateCode = data.playCateCode,
                betInfo = it,
                gameGroupId = if (data.playCode.isBlank()) 1L else data.currentBetCount,
                gameId = gameId,
                money = data.getMinMoneyOfFirstStroke(),
                odds = data.playItems.first().getOdd(
                    0,
                    gameTypeId,
                    liveBet
                )
            )
        }
    }.flatten()

    /**
     * LIVE游戏累加所有子游戏玩法
     */
    suspend fun createBetDataList(
        gameID: Int,
        gameAcronym: String,
        gameTypeAcronym: String,
        gameTypeId: Long,
    ): List<Bet> = subPlays.flatMap { data ->
        data.playItems.flatMap { item ->
            if (!item.isSatisfiedRequirement) {
                // An item without enough picks adds no bets, so it is dropped instead of failing
                // the whole list.
                emptyList<Bet>()
            } else {
                // 按选项在内容中的顺序排列所选号码
                item.selectedContentSet.sortedBy { item.contents.indexOf(it) }.map { s ->
                    val oddsBlock = { liveBet: Boolean ->
                        item.getOdd(item.contents.indexOf(s), gameTypeId, liveBet)
                    }
                    // The stake always comes from the first selected content, so every bet of one
                    // item shares one minimum. The [0] index is only reached inside a map over a
                    // non-empty set.
                    val bet = Bet(
                        playCode = s, playCateCode = data.playCateCode,
                        betInfo = s, gameGroupId = 1L, gameId = gameID,
                        money = item.findMinMoneyEachStroke(item.selectedContentSet[0])
                    )
                    // setOf removes repeated parts and filter drops blank ones. For example "G",
                    // "" and "Red" give "G-Red".
                    bet.displayTitle = setOf(gameAcronym, gameTypeAcronym, item.itemName).filter {
                        it.isNotBlank()
                    }.joinToString(separator = "-")
                    // The localized label is looked up by the pick's position in
                    // selectedContentSet, not in the sorted order. A missing or blank entry falls
                    // back to the raw content.
                    bet.displayInfo = if (item.selectedI18nContentSet.isEmpty()) {
                        s
                    } else {
                        (item.selectedI18nContentSet.getOrNull(item.selectedContentSet.indexOf(s)) ?: "").ifBlank { s }
                    }
                    // The lambda captures this pick's index, so the Bet can ask for live or
                    // non-live odds later. The shown odd uses the non-live value.
                    bet.displayOdd = oddsBlock(false)
                    bet.getOddsBlock = oddsBlock
                    bet
                }
            }
        }
    }

    /**
     * LIVE游戏累加所有子游戏玩法生成明细数组
     */
    suspend fun getDisplayFormatList(): List<Pair<String, String>> {
        // Appends each sub-play's displayList in turn; an empty subPlays gives an empty list.
        val displayFormatList = mutableListOf<Pair<String, String>>()
        subPlays.forEach {
            displayFormatList.addAll(it.displayList)
        }
        return displayFormatList
    }

    /**
     * Same gathering, over displayMaxRewardList instead.
     */
    suspend fun getDisplayMaxRewardFormatList(): List<Pair<String, String>> {
        val displayFormatList = mutableListOf<Pair<String, String>>()
        subPlays.forEach {
            displayFormatList.addAll(it.displayMaxRewardList)
        }
        return displayFormatList
    }

    //region Refresh playData status
    suspend fun updateBetInfo() {
        subPlays.forEach {
            it.updateBetInfo()
        }
    }

    /**
     * The flag is passed unchanged to every sub-play.
     */
    suspend fun updateDisplayInfo(isNeedRefreshMinBet: Boolean = true) {
        subPlays.forEach {
            it.updateBetDisplay(isNeedRefreshMinBet)
        }
    }
    //endregion

    /** What the picks stake when each bet stakes [betAmount]. */
    fun getTotalBetMoney(betAmount: Long): Double = betCount.toDouble() * betAmount

    /** Whether some item holds as many picks as it needs. */
    fun hasSatisfiedBetCondition(): Boolean =
        playItems.any { it.selectedContentSet.isNotEmpty() && it.isSatisfiedRequirement }
}
