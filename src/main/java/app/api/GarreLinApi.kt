package app.api

import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.GarreLinResponseData
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * 免费旋转相关接口
 */
interface GarreLinApi {

    /**
     * 查询当前用户免费旋转型活动列表
     */
    @POST("/api/front/garreLin/getGarreLinList")
    suspend fun getGarreLinList(@Body params: Map<String, @JvmSuppressWildcards Any>): GarreLinResponseData

    /**
     * 使用免费旋转
     */
    @POST("/api/front/garreLin/useGarreLin")
    suspend fun useGarreLin(@Body params: Map<String, String>): BaseResponseData

}
