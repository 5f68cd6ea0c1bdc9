/*
 * Declares two captcha checks that post the same CaptchaVerifyInput body and decode the same
 * CaptchaVerifyOutput, differing only in path.
 */
package app.api

import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.CaptchaVerifyInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.CaptchaVerifyOutput
import retrofit2.http.Body
import retrofit2.http.POST

interface CaptchaApi {

    //验证普通的验证码
    @POST("/api/v1/captcha/verify")
    suspend fun verifyCaptcha(
        @Body body: CaptchaVerifyInput
    ): CaptchaVerifyOutput

    /**
     * Neither result is wrapped in Response, so a non-2xx status surfaces as an exception from
     * either check.
     */
    @POST("/api/v1/captcha/verify/hcaptcha")
    suspend fun verifyHcaptcha(
        @Body body: CaptchaVerifyInput
    ): CaptchaVerifyOutput
}
