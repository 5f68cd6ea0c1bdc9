/*
 * Sets home readiness from a login result. Results that are not Success leave the home state
 * untouched.
 */
package app.account

import app.common.setHomeReady
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.LoginOutput
import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult

class LoginSuccessHandler {
    suspend operator fun invoke(result: RepoApiResult<*>) {
        if (result is RepoApiResult.Success) {
            // Ready only when the body is non-null and its isSuccess flag is true.
            val data: BaseResponseData? = result.data as LoginOutput?
            setHomeReady(isReady = data != null && data.isSuccess)
        }
    }
}
