package org.sytavik.wbpalmstar.uex11818.base.data.manager

import org.sytavik.wbpalmstar.uex11818.base.model.data.bet.GamePlayData
import org.sytavik.wbpalmstar.uex11818.base.model.data.bet.GamePlayItemData
import org.sytavik.wbpalmstar.uex11818.base.model.data.bet.GameSubPlayData
import org.sytavik.wbpalmstar.uex11818.base.network.result.odd_and_quota.OddsAndQuotaData
import org.sytavik.wbpalmstar.uex11818.base.network.result.odd_and_quota.PlayComData

/**
 * The lottery plays with their odds and stake limits (the odds and quota table), and the plays of
 * one game built from it for the bet page.
 */
object PlayManager {

    /** The table in use; the user's own one once logged in. */
    var mOddsAndQuotaData: OddsAndQuotaData? = null

    /** Set when a newer table arrived, so the bet page rebuilds its plays. */
    var needUpdateOdds: Boolean = false

    /** Whether the table in use is the logged-in user's own. */
    var isUserOdds: Boolean = false
        private set

    /** This turn's odds of the plays whose odds vary, by "playCode:content". */
    val variableOdds: MutableMap<String, String> = java.util.concurrent.ConcurrentHashMap()

    fun updateUpdateOddAndQuotaData(data: OddsAndQuotaData, isLogin: Boolean) {
        mOddsAndQuotaData = data
        isUserOdds = isLogin
        needUpdateOdds = true
    }

    /** The play of a game with that category and code. */
    fun getPlayQuotaComDataByGameCode(gameCode: String?, playCateCode: String?, playCode: String?): PlayComData? =
        mOddsAndQuotaData?.playComList?.firstOrNull {
            it.gameCode == gameCode && it.playCateCode == playCateCode && (playCode == null || it.playCode == playCode)
        }

    /** The plays of a game, one group per play category, in the table's order. */
    fun createGamePlayData(gameCode: String?): GamePlayData {
        val coms = mOddsAndQuotaData?.playComList.orEmpty().filter { it.gameCode == gameCode }
        val groups = coms.groupBy { it.playCateCode.orEmpty() }.map { (cateCode, list) ->
            GameSubPlayData(list.first().playCode.orEmpty(), cateCode, list.map { it.toPlayItem() })
        }
        return GamePlayData(groups)
    }

    private fun PlayComData.toPlayItem() = GamePlayItemData().also { item ->
        item.itemName = comCateName.orEmpty()
        item.playCode = playCode.orEmpty()
        item.playCateCode = playCateCode.orEmpty()
        item.contents = plays.orEmpty().split(",").filter { it.isNotBlank() }
        item.i18nContents = playNames?.split(",")?.takeIf { it.size == item.contents.size } ?: item.contents
        item.odds = odds.orEmpty().split(",").filter { it.isNotBlank() }
        item.minMoney = minMoney ?: 1.0
        item.maxMoney = getMaxMoney()
        item.maxCount = maxCount ?: item.contents.size
    }
}
