package app.api

import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.YuebaoDepositHistoryOutput
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.YuebaoDepositInfoData
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.YuebaoMoneyData
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * 余额宝接口：余额/入金信息、转入转出、明细。
 */
interface YuebaoService {

    /** 余额：GET /api/front/yeb/money */
    @GET("/api/front/yeb/money")
    suspend fun getMoney(): YuebaoMoneyData

    /** 入金信息：GET /api/front/yeb/getDepositInfo */
    @GET("/api/front/yeb/getDepositInfo")
    suspend fun getDepositInfo(): YuebaoDepositInfoData

    /** 转出：POST /api/front/yeb/transferOut */
    @POST("/api/front/yeb/transferOut")
    suspend fun transferOut(@Body params: Map<String, String>): BaseResponseData

    /** 领取：POST /api/front/yeb/claimed */
    @POST("/api/front/yeb/claimed")
    suspend fun markClaimed(@Body params: Map<String, String>): BaseResponseData

    /** 转入提交：POST /api/front/yeb/transferIn */
    @POST("/api/front/yeb/transferIn")
    suspend fun transferIn(@Body params: Map<String, String>): BaseResponseData

    /** 入金历史：POST /api/front/yeb/getDepositHistory */
    @POST("/api/front/yeb/getDepositHistory")
    suspend fun getDepositHistory(@Body params: Map<String, @JvmSuppressWildcards Any>): YuebaoDepositHistoryOutput
}
