package app.api

import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.ClaimAllTaskRewardData
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.JoinQuestData
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.PromotionPopupsOutput
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.QuestInfoData
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 活动任务相关接口
 */
interface QuestApi {

    /**
     * 查询用户任务信息
     */
    @GET("/api/front/quest/info")
    suspend fun getQuestInfo(@Query("device") device: Int): Response<QuestInfoData>

    /**
     * 访客查询任务信息
     */
    @GET("/api/front/quest/guest/info")
    suspend fun getGuestQuestInfo(@Query("device") device: Int): Response<QuestInfoData>

    /**
     * 获取推广弹窗
     */
    @GET("/api/front/quest/promotionPopups")
    suspend fun getPromotionPopups(@Query("device") device: Int): PromotionPopupsOutput

    /**
     * 领取任务奖励
     */
    @POST("/api/front/quest/claimReward")
    suspend fun claimReward(@Body params: Map<String, String>): Response<BaseResponseData>

    /**
     * 标记任务信息已读
     */
    @POST("/api/front/quest/info/read")
    suspend fun markQuestInfoRead(@Body params: Map<String, @JvmSuppressWildcards List<Long>>): Response<BaseResponseData>

    /**
     * 一键领取任务金额
     */
    @POST("/api/front/quest/claimAllReward")
    suspend fun claimAllReward(@Body params: Map<String, @JvmSuppressWildcards List<String>>): Response<ClaimAllTaskRewardData>

    /**
     * 开启任务
     */
    @POST("/api/front/quest/join")
    suspend fun joinQuest(@Body params: Map<String, Long>, @Query("device") device: Int): Response<JoinQuestData>

    /**
     * 检测任务状态
     */
    @POST("/api/front/quest/check")
    suspend fun checkQuest(@Query("device") device: Int): Response<BaseResponseData>
}
