/*
 * Retrofit service that fetches one game's time data, passing gameId as a query parameter.
 */
package api.service

import org.sytavik.wbpalmstar.uex11818.base.network.result.game_time.GameTimeOutput
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface GameTimeApi {
    @GET("/api/front/gametime/game")
    suspend fun getGameTime(@Query("gameId") gameId: String): Response<GameTimeOutput>
}
