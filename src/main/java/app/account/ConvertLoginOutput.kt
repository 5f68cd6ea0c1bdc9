/*
 * Turns a raw login response into a typed LoginOutput and publishes it on the view model's
 * userInfoState. A null response is published as an error holding an empty ErrorOutput.
 */
package app.account

import app.appearance.AppConfig
import util.JsonParser
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.CommonLoginOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.LoginOutput
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult

class ConvertLoginOutput(
    private val viewModel: AccountViewModel,
    private val output: CommonLoginOutput?
) {
    suspend operator fun invoke() {
        val value = viewModel.userInfoState
        if (output != null) {
            value.emit(RepoApiResult.Success(LoginOutput().apply {
                code = output.code
                isSuccess = output.isSuccess
                message = output.message
                total = output.total
                // The payload t arrives as JSON text. A null or blank value leaves t null;
                // otherwise it is parsed into LoginOutput.Data with the app's Gson.
                t = if (output.t.isNullOrBlank()) null else
                    JsonParser.fromJson(output.t!!, AppConfig.gson(), LoginOutput.Data::class.java)
            }))
        } else value.emit(RepoApiResult.Error(ErrorOutput()))
    }
}
