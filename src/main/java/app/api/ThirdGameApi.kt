package app.api

import org.sytavik.wbpalmstar.uex11818.base.data.remote.base.ApiOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.OtherTaldaTorNewInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.AutoTransferOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.GetAllBalanceOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.MoneyHistoryOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.OtherTaldaTorFirstOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.OtherTaldaTorSecondOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ThirdAllTransferOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ThirdGameLoginOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ThirdTransferOutput
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 第三方游戏相关接口
 */
interface ThirdGameApi {

    /**
     * 查询第三方一级注单
     */
    @POST("/api/front/thirdapi/queryFirstOrders")
    suspend fun queryFirstOrders(@Body input: OtherTaldaTorNewInput.FirstOtherTaldaTorInput): ApiOutput<OtherTaldaTorFirstOutput>

    /**
     * 查询第三方资金互转记录
     */
    @POST("/api/front/thirdapi/queryTransfers")
    suspend fun queryTransfers(@Body params: Map<String, Int>): MoneyHistoryOutput

    /**
     * 查询余额
     */
    @GET("/api/front/thirdapi/getAllBalance")
    suspend fun getAllBalance(): ApiOutput<Map<String, GetAllBalanceOutput?>>

    /**
     * 自动转入指定平台
     */
    @GET("/api/front/thirdapi/autoTransfer")
    suspend fun autoTransfer(@Query("inPlat") inPlat: String): AutoTransferOutput

    /**
     * 一键回收
     */
    @GET("/api/front/thirdapi/allTransferOut")
    suspend fun allTransferOut(): ApiOutput<ThirdAllTransferOutput>

    /**
     * 从一个第三方平台转入另外一个第三方平台
     */
    @GET("/api/front/thirdapi/transfer")
    suspend fun transfer(
        @Query("outPlat") outPlat: String?,
        @Query("inPlat") inPlat: String?,
        @Query("amount") amount: String?
    ): ThirdTransferOutput

    /**
     * 第三方游戏登录
     */
    @GET("/api/front/thirdapi/login")
    suspend fun login(
        @Query("firmType") firmType: String,
        @Query("gameCode") gameCode: String,
        @Query("loginSrc") loginSrc: String,
    ): ThirdGameLoginOutput

    /**
     * 访客登录
     */
    @GET("/api/front/thirdapi/guestLogin")
    suspend fun guestLogin(
        @Query("firmType") firmType: String,
        @Query("gameCode") gameCode: String,
        @Query("loginSrc") loginSrc: String
    ): ThirdGameLoginOutput

    /**
     * 刷新余额
     */
    @GET("/api/front/thirdapi/refreshBalance")
    suspend fun refreshBalance(): ApiOutput<Map<String, GetAllBalanceOutput>>

    /**
     * 根据一级注单查询二级注单详情
     */
    @POST("/api/front/thirdapi/querySecondOrders")
    suspend fun querySecondOrders(@Body input: OtherTaldaTorNewInput.SecondOtherTaldaTorInput): ApiOutput<OtherTaldaTorSecondOutput>

}
