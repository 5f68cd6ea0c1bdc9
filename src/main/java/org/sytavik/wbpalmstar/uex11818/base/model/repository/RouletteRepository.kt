/*
 * Forwards roulette calls to RouletteApi one to one with no state; the guest and signed-in state
 * calls are separate methods, so the caller picks by login.
 */
package org.sytavik.wbpalmstar.uex11818.base.model.repository

import app.api.RouletteApi

/** The roulette activity: its state for the user or a guest, the draw and its prizes. */
class RouletteRepository(private val rouletteApi: RouletteApi) {

    suspend fun getRoulette() = rouletteApi.getRoulette()

    suspend fun getRouletteGuest() = rouletteApi.getGuestRoulette()

    suspend fun getWinningList() = rouletteApi.getWinningList()

    suspend fun getRoulettePrize() = rouletteApi.getRoulettePrize()

    /**
     * luckDraw and receivePrize pass the caller's map as it is, so the keys they need are set by
     * the caller.
     */
    suspend fun luckDraw(params: Map<String, String>) = rouletteApi.luckDraw(params)

    suspend fun receivePrize(params: Map<String, String>) = rouletteApi.receiveRoulettePrize(params)

    suspend fun getBonusUnCollect() = rouletteApi.getBonusUnCollect()

    suspend fun listRewardByPeriod(periodId: Long) = rouletteApi.listRewardByPeriod(periodId)

    suspend fun listAwardRecordByType(activityType: Long, page: Int, pageSize: Int) =
        rouletteApi.listAwardRecordByType(activityType, page, pageSize)
}
