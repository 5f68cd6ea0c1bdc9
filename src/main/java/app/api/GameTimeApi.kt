package app.api

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ChaseNumberOutput
import org.sytavik.wbpalmstar.uex11818.base.network.result.game_time.GameTimeAllOutput
import org.sytavik.wbpalmstar.uex11818.base.network.result.game_time.GameTimeOutput
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * 彩种时间相关接口
 */
interface GameTimeApi {

    /** 查询单个彩种的当前期时间 */
    @GET("/api/front/gametime/game")
    suspend fun getGameTime(@Query("gameId") gameId: String): Response<GameTimeOutput>

    /** 全部彩种时间表（首页） */
    @GET("/api/front/index/gametime/all")
    suspend fun getAllGameTime(): Response<GameTimeAllOutput>

    /** 查询后60期期号与时间 */
    @GET("/api/front/gametime/next60/game")
    suspend fun getNext60GameTime(@Query("gameId") gameId: String): Response<ChaseNumberOutput>
}
