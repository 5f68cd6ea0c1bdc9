package app.api

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.QueryVipInfoOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.VipAwardOutput
import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * VIP相关接口
 */
interface VipApi {

    /**
     * Vip权益 信息查询
     */
    @GET("/api/front/vip/queryVipInfo")
    suspend fun queryVipInfo(): QueryVipInfoOutput

    /**
     * Vip权益中心 配置查询
     */
    @GET("/api/front/vip/queryConfig")
    suspend fun queryVipConfig(): QueryVipInfoOutput

    /**
     * Vip权益中心 VIP礼金列表查询
     */
    @GET("/api/front/vip/queryVipAward")
    suspend fun queryVipAward(): VipAwardOutput

    /**
     * Vip权益中心 VIP礼金申请
     */
    @POST("/api/front/vip/applyAward")
    suspend fun applyVipAward(@Body params: Map<String, String>): BaseResponseData

}
