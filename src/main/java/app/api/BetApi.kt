/*
 * Declares the Retrofit endpoints for placing instant, normal and chase bets and for cancelling
 * bets. It also covers unsettled, settled, third-party and official bet records, the unsettled
 * summary, daily and weekly reports, and the game-page list of unsettled bets. Each method is a
 * suspend call whose verb, path and parameters come from annotations, and Retrofit generates its
 * implementation. Methods returning Response<T> give the caller the HTTP status and leave error
 * handling to it. Methods returning a bare type get the decoded body and throw HttpException on a
 * non-2xx status.
 */
package app.api

import org.json.JSONObject
import org.sytavik.wbpalmstar.uex11818.base.data.remote.base.ApiOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.vietnam.ChaseBetAddInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.BetDailyReportOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.OtherTaldaTorSecondOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.UnsettleSummaryOutput
import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.BetWeekReportData
import org.sytavik.wbpalmstar.uex11818.base.network.request.BetListRequest
import org.sytavik.wbpalmstar.uex11818.base.network.request.bet.BetAddRequest
import org.sytavik.wbpalmstar.uex11818.base.network.request.bet_record.TaldaTorRequest
import org.sytavik.wbpalmstar.uex11818.base.network.request.bet_record.TaldaTorSettleRequest
import org.sytavik.wbpalmstar.uex11818.base.network.request.bet_record.TaldaTorThirdOrderRequest
import org.sytavik.wbpalmstar.uex11818.base.network.request.bet_record.TaldaTorUnsettleRequest
import org.sytavik.wbpalmstar.uex11818.base.network.request.settle.BetCancelRequest
import org.sytavik.wbpalmstar.uex11818.base.network.request.settle.BetSettleRequest
import org.sytavik.wbpalmstar.uex11818.base.network.result.BetAddOutput
import org.sytavik.wbpalmstar.uex11818.base.network.result.bet_record.TaldaTorOutput
import org.sytavik.wbpalmstar.uex11818.base.network.result.settle.BetCancelOrderOutput
import org.sytavik.wbpalmstar.uex11818.base.network.result.settle.BetSettledOutput
import retrofit2.Response
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.SolriNiaUserListData
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Every path starts with a slash, so Retrofit resolves it from the host of the base URL and
 * ignores any path the base URL carries. The GET methods pass their filters as query parameters
 * (turnDate, gameId). The POST methods send a request object as the body, encoded by whatever
 * converter the Retrofit instance was built with. That converter includes the raw JSONObject taken
 * by getTodaySettledBets.
 */
interface BetApi {
    //投注
    @POST("/api/front/bet/add/instant")
    suspend fun addInstantBet(@Body addInstantBet: BetAddRequest): Response<BetAddOutput>

    /**
     * 投注
     * */
    @POST("/api/front/bet/add")
    suspend fun addBet(@Body addBet: BetAddRequest): Response<BetAddOutput>

    /**
     * 获取未结算投注记录
     * */
    @POST("/api/front/bet/unsettlelist")
    suspend fun getUnsettledBets(@Body getUnsettledBets: BetSettleRequest): BetSettledOutput

    /**
     * 追号投注
     * */
    @POST("/api/front/chase/add")
    suspend fun addChaseBet(@Body addBet: ChaseBetAddInput) : Response<BaseResponseData>

    /**
     * 查询第三方注单
     * */
    @POST("/api/front/thirdapi/queryThirdOrder")
    suspend fun queryThirdOrder(@Body getUnsettledBets: TaldaTorThirdOrderRequest): ApiOutput<OtherTaldaTorSecondOutput>

    /**
     * 获取今日结算记录
     * */
    @POST("/api/front/bet/todaysettledlist")
    suspend fun getTodaySettledBets(@Body json: JSONObject): BetSettledOutput


    /**
     * 按游戏和日期获取投注明细
     * */
    @POST("/api/front/bet/betlist/game/date")
    suspend fun getBetListByGameDate(@Body request: BetListRequest): BetSettledOutput

    /**
     * Unlike getUnsettledBets, this result is wrapped in Response. A failing status therefore
     * comes back as a Response with isSuccessful false rather than as an exception.
     */
    @POST("/api/front/bet/official/list")
    suspend fun getOfficialBetList(@Body request: TaldaTorRequest): Response<TaldaTorOutput>

    /**
     * 某游戏的某日结算记录
     * */
    @POST("/api/front/bet/settlelist/game/date")
    suspend fun getSettledBetsByGameDate(@Body recordSettleRequest: TaldaTorSettleRequest):Response<BetSettledOutput>

    /**
     * 某游戏的某日未结算记录
     * */
    @POST("/api/front/bet/unsettlelist/game/date")
    suspend fun getUnsettledBetsByGameDate(@Body recordUnsettleRequest: TaldaTorUnsettleRequest):Response<BetSettledOutput>

    /**
     *取消投注
     * */
    @POST("/api/front/bet/cancelorder")
    suspend fun cancelBetOrder(@Body request: BetCancelRequest):BetCancelOrderOutput

    /**
     * 获取用户未结算汇总
     * */
    @GET("/api/front/bet/unsettlesummary")
    suspend fun getUnsettleSummary():UnsettleSummaryOutput

    /**
     * 获取日报表
     * */
    @GET("/api/front/bet/dailyreport/date")
    suspend fun getDailyReport(@Query("turnDate") turnDate:String):Response<BetDailyReportOutput>

    /**获取周报表
     * */
    @GET("/api/front/bet/weekreport")
    suspend fun getWeekReport():Response<BetWeekReportData>

    /**
     * 当前期所有玩家的未结算注单（游戏页下注列表）
     * */
    @GET("/api/front/bet/gameUnsettlelist/game")
    suspend fun getUnsettledUserList(@Query("gameId") gameId: String): Response<SolriNiaUserListData>
}
