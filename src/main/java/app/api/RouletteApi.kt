package app.api

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.BonusUnCollectOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.RouletteAwardRecordListOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.RouletteLuckyDrawOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.RouletteOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.RoulettePrizeOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.RouletteRewardListOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.RouletteWinningListOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ScheduledRedEnvelopeGetCycleOutput
import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 轮盘游戏相关接口
 */
interface RouletteApi {

    /**
     * 查询访客轮盘
     */
    @GET("api/front/activity/roulette/guest")
    suspend fun getGuestRoulette(): RouletteOutput

    /**
     * 查询当前用户轮盘
     */
    @GET("api/front/activity/roulette/get")
    suspend fun getRoulette(): RouletteOutput

    /**
     * 获取获奖名单
     */
    @GET("api/front/activity/roulette/winninglist")
    suspend fun getWinningList(): RouletteWinningListOutput

    /**
     * 获取轮盘奖品
     */
    @GET("api/front/activity/roulette/prize")
    suspend fun getRoulettePrize(): RoulettePrizeOutput

    /**
     * 轮盘抽奖
     */
    @POST("api/front/activity/roulette/luckdraw")
    suspend fun luckDraw(@Body params: Map<String, String>): RouletteLuckyDrawOutput

    /**
     * 领取轮盘奖品
     */
    @POST("api/front/activity/roulette/receive")
    suspend fun receiveRoulettePrize(@Body params: Map<String, String>): BaseResponseData

    /**
     * 查询红包活动周期
     */
    @GET("/api/front/activity/scheduledRedEnvelope/v2/getCycle")
    suspend fun getRedEnvelopeCycle(): ScheduledRedEnvelopeGetCycleOutput

    /**
     * 查询当前用户的红包活动周期
     */
    @GET("/api/front/activity/scheduledRedEnvelope/v2/getUserCycle")
    suspend fun getUserRedEnvelopeCycle(): ScheduledRedEnvelopeGetCycleOutput

    /**
     * 申请红包
     */
    @POST("/api/front/rewardlog/applyAward/scheduledRedEnvelope")
    suspend fun applyScheduledRedEnvelopeAward(@Body params: Map<String, String>): BaseResponseData

    /**
     * 按期查询奖励列表
     */
    @GET("/api/front/rewardlog/listPeriod")
    suspend fun listRewardByPeriod(@Query("periodId") periodId: Long): RouletteRewardListOutput

    /**
     * 按活动类型分页查询奖励记录
     */
    @GET("/api/front/rewardlog/type/list")
    suspend fun listAwardRecordByType(@Query("activityType") activityType: Long,
                                      @Query("page") page: Int,
                                      @Query("pageSize") pageSize: Int): RouletteAwardRecordListOutput

    /**
     * 查询未领取的奖励信息
     */
    @GET("/api/front/rewardlog/bonusUnCollect")
    suspend fun getBonusUnCollect(): BonusUnCollectOutput
}
