package org.sytavik.wbpalmstar.uex11818.base.model.repository

import app.api.GameTimeApi

/** When the current and coming draws of the lotteries close and open. */
class GameTimeRepository(private val gameTimeApi: GameTimeApi) {

    suspend fun gameTime(gameId: String) = gameTimeApi.getGameTime(gameId)

    suspend fun allGameTime() = gameTimeApi.getAllGameTime()

    suspend fun next60GameTime(gameId: String) = gameTimeApi.getNext60GameTime(gameId)
}
