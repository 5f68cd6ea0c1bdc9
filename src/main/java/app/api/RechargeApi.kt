/*
 * Declares the deposit calls: configuration and channel lookups, on-chain wallet addresses, fiat
 * and crypto order creation, feedback image upload, history and totals, and removal of pending
 * orders. Maps whose value type is Any carry @JvmSuppressWildcards so the Java signature has no
 * wildcard, which Retrofit would reject when resolving the body type. The 88pay lobby and easypay
 * lookups send the session token in the x-session-token header. Only uploadFeedbackImage returns
 * Response; the rest throw on a non-2xx status.
 */
package app.api

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.FeedbackUploadImageOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.HistoryResultOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.MoneyHistoryOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.RechargeAddOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.Get88PayLobbyOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.OnChainWalletAddressOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.RechargeConfigOutput
import org.sytavik.wbpalmstar.uex11818.base.fastrecharge.EasyPayOutput
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface RechargeApi {
    /**
     * 获取充值配置
     * */
    @GET("/api/front/rechcfg/map")
    suspend fun getRechargeConfig(): RechargeConfigOutput

    /**
     * 获取88pay大厅
     * */
    @GET("/api/front/userrech/88pay/lobby")
    suspend fun get88PayLobby(@Header("x-session-token") x_session_token:String): Get88PayLobbyOutput

    /**
     * 保存加密货币充值
     */
    @POST("/api/front/userrech/saveCrypto")
    suspend fun saveCryptoRecharge(@Body saveCrypto: Map<String, @JvmSuppressWildcards Any>): RechargeAddOutput

    /**
     * 上传充值反馈图片
     */
    @POST("/api/front/userrech/uploadFeedbackImage")
    suspend fun uploadFeedbackImage(@Body uploadFeedbackImage: Map<String, @JvmSuppressWildcards Any>):Response<FeedbackUploadImageOutput>

    /**
     * 获取充值记录
     */
    @POST("/api/front/userrech/list")
    suspend fun getRechargeHistory(@Body getRechargeHistory: Map<String,Int>): MoneyHistoryOutput

    /**
     * 获取充值统计
     */
    @POST("/api/front/userrech/total")
    suspend fun getRechargeTotal(@Body getRechargeHistory: Map<String,Int>): HistoryResultOutput

    /**
     * 获取链上钱包地址
     * */
    @POST("/api/front/rechcfg/on-chain/walletAddress")
    suspend fun getOnChainWalletAddress(@Query("chain") chain: String,
                                        @Query("token") token: String
    )
            : OnChainWalletAddressOutput

    /**
     * 清除订单
     * */
    @POST("/api/front/userrech/remove/pixel")
    suspend fun removePixelOrder(@Query("orderNo") orderNo: String): Any


    /**
     * 清除订单
     * */
    @POST("/api/front/userrech/remove/firstPixel")
    suspend fun removeFirstPixelOrder(@Query("orderNo") orderNo: String): Any

    /**
     * 添加充值订单
     */
    @POST("/api/front/userrech/add")
    suspend fun addRecharge(@Body addRecharge: Map<String, @JvmSuppressWildcards Any>): RechargeAddOutput

    /**
     * 检查投注与充值。
     * */
    @POST("/api/front/chat/checkBetAndRecharge")
    suspend fun checkBetAndRecharge():Any

    /**
     * 获取easypay渠道信息
     */
    @GET("/api/front/rechcfg/easypay")
    suspend fun getEasyPay(@Header("x-session-token") x_session_token:String): EasyPayOutput
}
