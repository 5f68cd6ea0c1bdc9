/*
 * Asks CaptchaApi to verify a solved captcha and keeps the latest outcome in a state flow, which
 * screens observe through captchaVerifyResult.
 */
package viewmodel

import app.account.BaseViewModel
import app.api.CaptchaApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.CaptchaVerifyInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.CaptchaVerifyOutput
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult

/** Has the server check a solved captcha; a Success carries the ticket the registration then sends. */
class CaptchaViewModel(private val captchaApi: CaptchaApi) : BaseViewModel() {

    /**
     * Starts as null, so no result exists until verify is first called.
     */
    private val _captchaVerify = MutableStateFlow<RepoApiResult<CaptchaVerifyOutput>?>(null)

    /**
     * filterNotNull hides the initial null, so collectors see only real results, and a new
     * collector gets the latest one.
     */
    fun captchaVerifyResult(): Flow<RepoApiResult<CaptchaVerifyOutput>> = _captchaVerify.filterNotNull()

    fun verify(input: CaptchaVerifyInput) {
        _captchaVerify.collectApiResult { captchaApi.verifyCaptcha(input) }
    }
}
