/*
 * Declares the rescue-fund calls: apply and profit lookup post string maps, while the info call
 * passes activityId as a query parameter.
 */
package app.api

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.DranoDorApplyOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.DranoDorUserProfitInfo
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.RescueFundOutput
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The two POST paths lack a leading slash, so they resolve under the base URL's path, while
 * getRescueFundInfo resolves from the host root. With a base path of /x/, they reach
 * /x/api/front/... and /api/front/... respectively.
 */
interface RescueFundApi {

    /**
     *提交申请
     * */
    @POST("api/front/activity/rescueFund/apply")
    suspend fun applyRescueFund(@Body map: Map<String,String>): DranoDorApplyOutput

    /**
     *请求活动
     * */
    @GET("/api/front/activity/getRescueFundInfo")
    suspend fun getRescueFundInfo(@Query("activityId") activityId: String): RescueFundOutput

    /**
     *获取用户盈亏信息
     * */
    @POST("api/front/activity/getUserProfitInfo")
    suspend fun getUserProfitInfo(@Body activityRequest: Map<String,String>): DranoDorUserProfitInfo

}
