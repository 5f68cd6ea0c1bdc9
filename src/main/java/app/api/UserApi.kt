package app.api

import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.SettingUserInfoInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.TimelineOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.UploadImageOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.UserInfoOutput
import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.UserBalanceData
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * 用户相关接口
 */
interface UserApi {

    /**
     * 获取用户余额
     */
    @GET("/api/front/user/money")
    suspend fun getUserMoney(): UserBalanceData

    /**
     * 更新用户头像地址
     */
    @POST("/api/front/user/editIconUrl")
    suspend fun editIconUrl(@Body params: Map<String, String>): BaseResponseData

    /**
     * 访客时间线查询
     */
    @GET("/api/front/user/timeline/guest")
    suspend fun getTimelineGuest(): TimelineOutput

    /**
     * 按游戏查询时间线
     */
    @GET("/api/front/user/timeline/game")
    suspend fun getTimelineByGame(@Query("gameId") gameId: String): TimelineOutput

    /**
     * 更新用户昵称
     */
    @POST("/api/front/user/editNickName")
    suspend fun editNickName(@Body params: Map<String, String>): BaseResponseData

    /**
     * 更新用户生日
     */
    @POST("/api/front/user/editDateOfBirth")
    suspend fun editDateOfBirth(@Body params: Map<String, String>): BaseResponseData

    /**
     * 修改登陆密码
     */
    @POST("/api/front/user/updatepwd")
    suspend fun updatePassword(@Body params: Map<String, @JvmSuppressWildcards Any>): BaseResponseData

    /**
     * 获取当前用户信息
     */
    @GET("/api/front/user/info")
    suspend fun getUserInfo(): UserInfoOutput

    /**
     * 修改资金密码
     */
    @POST("/api/front/user/updatefundpwd")
    suspend fun updateFundPassword(@Body params: Map<String, @JvmSuppressWildcards Any>): BaseResponseData

    /**
     * 设置用户提款信息
     */
    @POST("/api/front/user/setWdUserInfo")
    suspend fun setWithdrawUserInfo(@Body input: SettingUserInfoInput): BaseResponseData

    /**
     * 设置用户充值信息
     */
    @POST("/api/front/user/setRechargeInfo")
    suspend fun setRechargeInfo(@Body input: SettingUserInfoInput): BaseResponseData

    /**
     * 上传图片
     */
    @Multipart
    @POST
    suspend fun uploadImage(
        @Url url: String,
        @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>,
        @Part file: MultipartBody.Part
    ): UploadImageOutput

}
