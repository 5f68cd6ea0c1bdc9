/*
 * Turns two kinds of bet record response into lists of TaldaTorCardData, with one extension
 * function for each source type. Order records always get viewType 2, while settled rows take the
 * viewType the caller passes in. Both functions return an empty list when the source list is null.
 */
package app.bet.mapper

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.OtherTaldaTorSecondOutput
import org.sytavik.wbpalmstar.uex11818.base.network.result.settle.BetSettledOutput
import org.sytavik.wbpalmstar.uex11818.base.ui.common.page.bet_record.data.TaldaTorCardData

fun OtherTaldaTorSecondOutput.toTaldaTorCards(): List<TaldaTorCardData> {
    // Returns an empty list when either orderList or its data is null.
    return orderList?.data.orEmpty().map { data  ->
        TaldaTorCardData(
            viewType = 2,
            orderNo = data.orderNo,
            firmName = data.firmName,
            firmType = data.firmType,
            betMoney = data.betAmount,
            reward = data.netAmount,
            betDate = data.addTime
        )
    }
}

/**
 * Every card gets the same viewType, so a caller wanting mixed view types must call this once per
 * type.
 */
fun BetSettledOutput.toSettledTaldaTorCards(viewType: Int): List<TaldaTorCardData> {
    return rows.orEmpty().map { row ->
        TaldaTorCardData(
            viewType = viewType,
            orderNo = row.orderNo,
            gameId = row.gameId,
            betMoney = row.totalMoney,
            reward = row.rewardRebate,
            winnable = row.winnable,
            gameName = row.gameName,
            gameNameCode = row.gameCode,
            gameCateGameCode = row.gameCateCode,
            turnNumber = row.turnNum,
            play = row.play,
            playName = row.playName,
            playCate = row.playCate,
            playCateName = row.playCateName,
            validmoney = row.validBetAmount,
            betInfoCode = row.betInfoCode,
            betDate = row.addTime?.toString()
        )
    }
}
