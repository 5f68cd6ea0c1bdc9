package app.api

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.FundingOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.UserBillOutput
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * 用户资金流水相关接口
 */
interface UserBillApi {

    /**
     * 查询交易类型
     */
    @GET("/api/front/userBill/querytrantypes")
    suspend fun queryTranTypes(): UserBillOutput

    /**
     * 查询用户交易资金记录
     */
    @POST("/api/front/userBill/queryuserbill")
    suspend fun queryUserBill(@Body params: Map<String, @JvmSuppressWildcards Any>): FundingOutput

    /**
     * 查询活动奖励记录
     */
    @POST("/api/front/activity/queryrewardlog")
    suspend fun queryRewardLog(@Body params: Map<String, @JvmSuppressWildcards Any>): FundingOutput

}
