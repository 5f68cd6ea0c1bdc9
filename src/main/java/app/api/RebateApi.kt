package app.api

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.GetClaimedThirdDebateOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.GetThirdRebateOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ThirdDebateClaimOutput
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * 返点相关接口
 */
interface RebateApi {

    /**
     * 获取已领取的第三方返水
     */
    @GET("/api/front/rebate/getClaimedThirdDebate")
    suspend fun getClaimedThirdDebate(): Response<GetClaimedThirdDebateOutput>

    /**
     * 获取第三方返水
     */
    @GET("/api/front/rebate/getThirdDebate")
    suspend fun getThirdDebate(): Response<GetThirdRebateOutput>

    /**
     * 领取第三方返水
     */
    @POST("/api/front/rebate/thirdDebateClaim")
    suspend fun thirdDebateClaim(): Response<ThirdDebateClaimOutput>

}
