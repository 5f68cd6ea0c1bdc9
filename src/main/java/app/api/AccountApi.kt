/*
 * Retrofit declarations for the account endpoints. Most calls return Response, so the caller
 * checks the HTTP status and reads body() itself, but checkToken and getPromoteNotice return the
 * body directly, so for them a non-2xx status is thrown as an HttpException. Every path begins
 * with a slash, so Retrofit resolves it from the root of the base URL's host and drops any path
 * the base URL has. The Map bodies go out as objects built from whatever keys the caller puts in,
 * and nothing here checks those keys.
 */
package app.api

import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.BindingThirdChannelInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.LoginInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.RegisterInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.ValidCodeInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.VerifyThirdLoginInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.VisitorDataInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.BaseOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.CheckExistAccountOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.CommonLoginOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.LoginOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.PushMsgListOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ValidCodeOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.VerifyThirdLoginOutput
import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 账户接口：登录、注册、验证码、短信与一次性密码、第三方登录、访客资料。
 * Logins answer CommonLoginOutput, whose "t" is the login data as JSON text on success (a failed
 * login puts the failure count there); registers answer LoginOutput (the new user is logged in).
 */
interface AccountApi {

    @POST("/api/front/login")
    suspend fun login(@Body input: LoginInput): Response<CommonLoginOutput>

    @POST("/api/front/login/guest")
    suspend fun loginGuest(@Body input: LoginInput): Response<CommonLoginOutput>

    @POST("/api/front/login/otp")
    suspend fun loginWithOtp(@Body params: Map<String, String>): Response<CommonLoginOutput>

    /**
     * Returns LoginOutput itself, not a Response, so a caller must catch the exception an HTTP
     * error throws.
     */
    @POST("/api/front/login/checkToken")
    suspend fun checkToken(@Body params: Map<String, String>): LoginOutput

    /**
     * Sends no body; the server works out the session from the request itself.
     */
    @POST("/api/front/logout")
    suspend fun logout(): Response<BaseResponseData>

    /**
     * Each register call answers with LoginOutput, so every register path can log the new user in
     * the same way.
     */
    @POST("/api/front/register")
    suspend fun register(@Body input: RegisterInput): Response<LoginOutput>

    @POST("/api/front/register/visitor")
    suspend fun registerVisitor(@Body input: RegisterInput): Response<LoginOutput>

    @POST("/api/front/register/agent")
    suspend fun registerAgent(@Body input: RegisterInput): Response<LoginOutput>

    @POST("/api/front/register/otp")
    suspend fun registerWithOtp(@Body params: Map<String, String>): Response<LoginOutput>

    @POST("/api/front/register/third")
    suspend fun thirdChannelLoginRegister(@Body input: RegisterInput): Response<LoginOutput>

    /**
     * Retrofit URL-encodes the query value, so names with spaces or symbols reach the server
     * intact.
     */
    @GET("/api/front/register/checkUserName")
    suspend fun checkUserName(@Query("userName") userName: String): Response<BaseResponseData>

    @GET("/api/front/register/checkQuick")
    suspend fun checkQuickRegister(@Query("phone") phone: String): Response<BaseResponseData>

    @POST("/api/front/validCode")
    suspend fun getValidCode(@Body input: ValidCodeInput): Response<ValidCodeOutput>

    @POST("/api/front/agent/validCode")
    suspend fun getAgentValidCode(@Body input: ValidCodeInput): Response<ValidCodeOutput>

    @GET("/api/front/validCode/enable")
    suspend fun getValidCodeEnable(@Query("userName") userName: String): Response<BaseResponseData>

    @GET("/api/front/agent/negativeProfit")
    suspend fun getAgentNegativeProfit(): Response<CommonLoginOutput>

    @POST("/api/front/user/checkFundPwd")
    suspend fun checkFundPassword(@Body params: Map<String, String>): Response<BaseResponseData>

    @POST("/api/front/user/hideInfo")
    suspend fun hideInfo(@Body params: Map<String, String>): Response<BaseResponseData>

    /**
     * Retrofit leaves out a query parameter whose value is null, so passing null asks without the
     * isNotification filter.
     */
    @GET("/api/front/user/notifications")
    suspend fun getNotifications(@Query("isNotification") isNotification: Boolean?): Response<PushMsgListOutput>

    /**
     * Like checkToken, returns the body directly, so HTTP errors arrive as exceptions, not as a
     * Response.
     */
    @GET("/api/front/index/promoteNotice")
    suspend fun getPromoteNotice(): PushMsgListOutput

    @POST("/api/front/visitor/user")
    suspend fun sendUserVisitorData(@Body input: VisitorDataInput): Response<BaseResponseData>

    @POST("/api/front/visitor/guest")
    suspend fun sendGuestVisitorData(@Body input: VisitorDataInput): Response<BaseResponseData>

    /**
     * Answers with BaseOutput, unlike the otp calls below, which answer with BaseResponseData.
     */
    @POST("/api/front/sms/send")
    suspend fun sendSms(@Body params: Map<String, String>): Response<BaseOutput>

    @POST("/api/front/otp/send")
    suspend fun sendOtp(@Body params: Map<String, String>): Response<BaseResponseData>

    @POST("/api/front/otp/check")
    suspend fun checkOtp(@Body params: Map<String, String>): Response<BaseResponseData>

    /**
     * A separate endpoint from checkOtp for the password reset flow; resetPassword is the step
     * after it.
     */
    @POST("/api/front/otp/checkReset")
    suspend fun checkOtpForResetPassword(@Body params: Map<String, String>): Response<BaseResponseData>

    @POST("/api/front/user/resetPwd")
    suspend fun resetPassword(@Body params: Map<String, String>): Response<BaseResponseData>

    @POST("/api/front/user/changeVerifiedPhone")
    suspend fun changeVerifiedPhone(@Body params: Map<String, String>): Response<BaseResponseData>

    @POST("/api/front/third/verify")
    suspend fun verifyThirdLoginChannel(@Body input: VerifyThirdLoginInput): Response<VerifyThirdLoginOutput>

    @POST("/api/front/third/bind")
    suspend fun bindingThirdChannel(@Body input: BindingThirdChannelInput): Response<BaseResponseData>

    @GET("/api/front/register/checkExist")
    suspend fun checkExistAccount(@Query("account") account: String): Response<CheckExistAccountOutput>
}
