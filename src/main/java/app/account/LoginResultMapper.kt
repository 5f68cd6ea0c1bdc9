/*
 * Turns a nullable CommonLoginOutput into a RepoApiResult on the view model's userInfoState. A
 * present output becomes Success wrapping a LoginOutput whose fields are assigned from it. A null
 * output becomes Error with a default ErrorOutput.
 */
package app.account

import app.appearance.AppConfig
import kotlinx.coroutines.CoroutineScope
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.CommonLoginOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.LoginOutput
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import util.JsonParser

/**
 * Map CommonLoginOutput → RepoApiResult<LoginOutput> và emit vào userInfoState.
 */
class LoginResultMapper(
    private val output: CommonLoginOutput?,
    private val viewModel: AccountViewModel,
) {

    suspend fun invoke(scope: CoroutineScope) {
        val flow = viewModel.userInfoState
        if (output != null) {
            flow.emit(
                RepoApiResult.Success(
                    LoginOutput().apply {
                        code = output.code
                        isSuccess = output.isSuccess
                        message = output.message
                        total = output.total
                        // t is parsed from its JSON string through JsonParser with the app's Gson.
                        // A null or blank string such as "" or "  " leaves t null and is never
                        // parsed.
                        t = output.t?.let {
                            if (it.isNotBlank()) JsonParser.fromJson(
                                it, AppConfig.gson(), LoginOutput.Data::class.java
                            ) else null
                        }
                    }
                )
            )
        } else {
            // A missing output is still reported, so a collector of userInfoState gets a result
            // either way.
            flow.emit(RepoApiResult.Error(ErrorOutput()))
        }
    }
}
