package app.api

import org.sytavik.wbpalmstar.uex11818.base.data.remote.base.ApiOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.GameAllJackpotMoneyOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.GameJackpotWinHistoryDetailOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.GameJackpotWinHistoryOutput
import org.sytavik.wbpalmstar.uex11818.base.model.data.common.PhilippinesPrizeInfoValueData
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.GameJackpotMoneyOutput
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * 游戏奖池接口：奖池金额、奖池信息、中奖历史。
 */
interface GameJackpotService {

    /** 当前奖池金额：GET /api/front/gameJackpot/currentMoney */
    @GET("/api/front/gameJackpot/currentMoney")
    suspend fun getCurrentJackpotMoney(
        @Query("id") id: Long,
        @Query("platformId") platformId: Long,
        @Query("turnNum") turnNum: String?
    ): GameJackpotMoneyOutput

    /** 所有游戏奖池金额：GET /api/front/gameJackpot/getAllGameJackpotMoney */
    @GET("/api/front/gameJackpot/getAllGameJackpotMoney")
    suspend fun getAllGameJackpotMoney(
        @Query("platformId") platformId: String
    ): GameAllJackpotMoneyOutput

    /** 奖池奖项信息：GET /api/front/gameJackpot/jackpotPrizeInfo?gameId= */
    @GET("/api/front/gameJackpot/jackpotPrizeInfo")
    suspend fun getJackpotPrizeInfo(
        @Query("gameId") gameId: Long
    ): ApiOutput<PhilippinesPrizeInfoValueData>

    /** 奖池中奖历史：GET /api/front/gameJackpot/gameJackpotWinHistory */
    @GET("/api/front/gameJackpot/gameJackpotWinHistory")
    suspend fun getJackpotWinHistory(
        @Query("gameId") gameId: Long,
        @Query("startStatDate") startStatDate: String,
        @Query("endStatDate") endStatDate: String
    ): ApiOutput<GameJackpotWinHistoryOutput>

    /** 奖池中奖详情：GET /api/front/gameJackpot/gameJackpotWinHistoryDetail */
    @GET("/api/front/gameJackpot/gameJackpotWinHistoryDetail")
    suspend fun getJackpotWinHistoryDetail(
        @Query("gameId") gameId: Long,
        @Query("platformId") platformId: Long,
        @Query("turnNum") turnNum: String?
    ): ApiOutput<GameJackpotWinHistoryDetailOutput>
}
