package app.api

import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.UserFeedbackData
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 意见反馈相关接口
 */
interface FeedbackApi {

    /**
     * 保存反馈
     */
    @POST("/api/front/feedback/save")
    suspend fun saveFeedback(@Body params: Map<String, @JvmSuppressWildcards Any>): BaseResponseData

    /**
     * 回复反馈
     */
    @POST("/api/front/feedback/reply")
    suspend fun replyFeedback(@Body params: Map<String, @JvmSuppressWildcards Any>): BaseResponseData

    /**
     * 意见反馈详情
     */
    @GET("/api/front/feedback/querydetail")
    suspend fun getFeedbackDetail(@Query("id") id: String): UserFeedbackData

    /**
     * 意见反馈列表 ( 查询意见反馈记录列表 )
     */
    @POST("/api/front/feedback/querylist")
    suspend fun listFeedback(@Body params: Map<String, @JvmSuppressWildcards Any>): UserFeedbackData
}
