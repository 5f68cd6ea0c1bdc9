package app.bet.mapper

import org.sytavik.wbpalmstar.uex11818.base.network.result.bet_record.TaldaTorOutputData
import org.sytavik.wbpalmstar.uex11818.base.ui.common.page.bet_record.data.TaldaTorCardData

/** A lottery bet record as a card of the records list (view type 1). */
fun TaldaTorOutputData.toTaldaTorCard(): TaldaTorCardData = TaldaTorCardData(
    viewType = 1,
    orderNo = orderNo,
    betMoney = totalMoney,
    reward = winMoney,
    betDate = addTime?.toString(),
    gameId = gameId,
    winnable = winnable,
    gameName = gameName,
    gameNameCode = gameCode,
    gameCateGameCode = gameCateCode,
    turnNumber = turnNum,
    play = play,
    playName = playName,
    playCate = playCate,
    playCateName = playCateName,
    validmoney = validBetAmount,
    betInfoCode = betInfoCode,
)
