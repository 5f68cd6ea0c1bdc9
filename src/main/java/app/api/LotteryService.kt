package app.api

import org.sytavik.wbpalmstar.uex11818.base.network.request.GetLotteryResultByPageRequest
import org.sytavik.wbpalmstar.uex11818.base.network.request.PageFormatRequest
import org.sytavik.wbpalmstar.uex11818.base.network.result.last_lottery.LastLotteryByPageOutput
import org.sytavik.wbpalmstar.uex11818.base.network.result.last_lottery.LastLotteryOutput
import org.sytavik.wbpalmstar.uex11818.base.network.result.last_lottery.LastLotterysOutput
import org.sytavik.wbpalmstar.uex11818.base.network.result.lottery_result_by_page.GetLotteryResultByPageOutput
import org.sytavik.wbpalmstar.uex11818.base.network.result.open_game.OpenGameListOutput
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 开奖结果相关网络接口：
 * - 最后一期开奖：GET /api/front/lottery/lastlottery
 * - 今日开奖游戏列表：GET /api/front/index/game/offical/today-open-game-list
 * - 历史开奖（游客）：POST /api/front/lottery/guest/getLotteryResultByPage
 * - 最近10期：GET /api/front/lottery/last10lottery
 * - 最近N期分页：POST /api/front/lottery/lastLotteries/paged
 * - 开奖结果查询：POST /api/front/lottery/getLotteryResultByPage
 * - 开奖游戏列表：GET /api/front/index/game/offical/open-game-list
 */
interface LotteryService {

    /** 最后一期开奖 */
    @GET("/api/front/lottery/lastlottery")
    suspend fun getLastLottery(@Query("gameId") gameId: String): Response<LastLotteryOutput>

    /** 今日开奖游戏列表 */
    @GET("/api/front/index/game/offical/today-open-game-list")
    suspend fun getTodayOpenGameList(): Response<LastLotterysOutput>

    /** 历史开奖-游客（分页） */
    @POST("/api/front/lottery/guest/getLotteryResultByPage")
    suspend fun getGuestLotteryResultByPage(
        @Body request: GetLotteryResultByPageRequest
    ): Response<GetLotteryResultByPageOutput>

    /** 最近10期开奖 */
    @GET("/api/front/lottery/last10lottery")
    suspend fun getLast10Lottery(@Query("gameId") gameId: String): Response<GetLotteryResultByPageOutput>

    /** 最近N期分页 */
    @POST("/api/front/lottery/lastLotteries/paged")
    suspend fun getLastLotteriesPaged(@Body request: PageFormatRequest): Response<LastLotteryByPageOutput>

    /** 开奖结果查询（分页） */
    @POST("/api/front/lottery/getLotteryResultByPage")
    suspend fun getLotteryResultByPage(
        @Body request: GetLotteryResultByPageRequest
    ): Response<GetLotteryResultByPageOutput>

    /** 开奖游戏列表 */
    @GET("/api/front/index/game/offical/open-game-list")
    suspend fun getOpenGameList(): Response<OpenGameListOutput>
}
