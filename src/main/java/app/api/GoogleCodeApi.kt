package app.api

import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.BindGoogleCodeInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.UnBindGoogleCodeInput
import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData
import org.sytavik.wbpalmstar.uex11818.base.network.result.GoogleCodeOutput
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * 谷歌令牌相关接口
 */
interface GoogleCodeApi {

    /**
     * 获得用户绑定谷歌验证信息
     */
    @GET("/api/front/user/getGoogleCodeKey")
    suspend fun getGoogleCodeKey(): GoogleCodeOutput

    /**
     * 绑定用户谷歌验证器
     */
    @POST("/api/front/user/bindGoogleCodeKey")
    suspend fun bindGoogleCode(@Body input: BindGoogleCodeInput): BaseResponseData

    /**
     * 解绑用户谷歌验证器
     */
    @POST("/api/front/user/unbindGoogleCodeKey")
    suspend fun unbindGoogleCode(@Body input: UnBindGoogleCodeInput): BaseResponseData

}
