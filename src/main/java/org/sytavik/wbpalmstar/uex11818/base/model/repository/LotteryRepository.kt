package org.sytavik.wbpalmstar.uex11818.base.model.repository

import app.api.LotteryService
import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager
import org.sytavik.wbpalmstar.uex11818.base.network.request.GetLotteryResultByPageRequest
import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager
import org.sytavik.wbpalmstar.uex11818.base.network.request.PageFormatRequest

/** Draw results: the last draw of a game, its recent draws and the paged history. */
class LotteryRepository(private val lotteryService: LotteryService) {

    suspend fun lastLottery(gameId: String) = lotteryService.getLastLottery(gameId)

    suspend fun last10Lottery(gameId: String) = lotteryService.getLast10Lottery(gameId)

    suspend fun lastLotteryByPage(request: PageFormatRequest) = lotteryService.getLastLotteriesPaged(request)

    /** The history of a game; guests read the public one. */
    suspend fun getLotteryResultByPage(request: GetLotteryResultByPageRequest) =
        if (LoginManager.isLogin()) lotteryService.getLotteryResultByPage(request)
        else lotteryService.getGuestLotteryResultByPage(request)

    suspend fun lotteryResultByPage(request: GetLotteryResultByPageRequest) = getLotteryResultByPage(request)

    /** The latest draws of a game, first page. */
    suspend fun lotteryResultByPage(gameId: String) = getLotteryResultByPage(GetLotteryResultByPageRequest(gameId))

    /** A page of a game's recent draws. */
    suspend fun lastLotteryByPage(gameId: String, page: Int, rows: Int) =
        lotteryService.getLastLotteriesPaged(PageFormatRequest(gameId, page, rows))

    /** The last [rows] draws of the game on screen (GameConfigManager.lastGameCode). */
    suspend fun lastLotteryByPage(rows: Int) = lastLotteryByPage(
        GameConfigManager.getGameDataByCode(GameConfigManager.getLastGameCode())?.gameId.toString(), 1, rows
    )

    suspend fun todayOpenGameList() = lotteryService.getTodayOpenGameList()

    suspend fun openGameList() = lotteryService.getOpenGameList()
}
