/*
 * Retrofit declarations for the promotion endpoints. Every call returns the reply body directly,
 * so an HTTP error reaches the caller as a thrown exception. There are two activity lists, and the
 * caller picks the guest list or the member list by whether the user is logged in.
 */
package app.api

import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.CollectPageInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.BonusCollectOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.PromotionCodeOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.PromotionOutput
import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * 优惠活动接口：活动列表（游客/会员）、领取奖励、领取记录、已读标记。
 */
interface PromotionApi {

    @GET("/api/front/promotion/list")
    suspend fun getPromotions(): PromotionOutput

    /**
     * The same reply type as the guest list, so one screen can show either.
     */
    @GET("/api/front/promotion/user/list")
    suspend fun getPromotionsLogin(): PromotionOutput

    @POST("/api/front/promotion/applyAward")
    suspend fun applyAward(@Body params: Map<String, String>): BaseResponseData

    @POST("/api/front/promotion/bonus/collect")
    suspend fun getBonusCollect(@Body input: CollectPageInput): BonusCollectOutput

    @GET("/api/front/promotion/bonus/redirectEvent")
    suspend fun getBonusRedirectEvent(): BonusCollectOutput

    /**
     * Values are Long, so the ids go out as JSON numbers, not strings.
     */
    @POST("/api/front/promotion/activity/read")
    suspend fun markActivityRead(@Body params: Map<String, Long>): BaseResponseData

    @POST("/api/front/promotion/general/read")
    suspend fun markGeneralActivityRead(@Body params: Map<String, Long>): BaseResponseData

    /**
     * Redeem and rule share PromotionCodeOutput, so a caller reads the same fields from both
     * replies.
     */
    @POST("/api/front/promotion/code/redeem")
    suspend fun redeemPromotionCode(@Body params: Map<String, String>): PromotionCodeOutput

    @GET("/api/front/promotion/code/rule")
    suspend fun getPromotionCodeRule(): PromotionCodeOutput
}
