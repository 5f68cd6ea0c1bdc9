/*
 * Wraps a flow of Retrofit responses and maps each one, in order, to a RepoApiResult. Only an HTTP
 * success whose body reports isSuccess becomes Success; every other response becomes Error.
 */
package app.account

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import util.JsonParser
import retrofit2.Response
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.toErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import app.appearance.AppConfig

class ResultMappingFlow(
    private val source: Flow<Response<BaseResponseData>>,
    private val viewModel: BaseViewModel
) : Flow<RepoApiResult<BaseResponseData>> {

    private fun Response<BaseResponseData>.toRepoApiResult(): RepoApiResult<BaseResponseData> {
        if (isSuccessful) {
            // An HTTP success with a null body, or a body whose isSuccess is false, still becomes
            // Error, built from toErrorOutput() plus that body.
            return body()?.takeIf { it.isSuccess }?.let {
                RepoApiResult.Success(it)
            } ?: RepoApiResult.Error(toErrorOutput(), body())
        }

        // The error body is read once, and that one string feeds both parses. Blank or absent text
        // gives a default ErrorOutput and null data.
        val errorBodyString = errorBody()?.string()
        val errorOutput = errorBodyString?.takeIf { it.isNotBlank() }
            ?.let { JsonParser.fromJson(it, AppConfig.gson(), ErrorOutput::class.java) }
            ?: ErrorOutput()
        val baseResponseData = errorBodyString?.takeIf { it.isNotBlank() }
            ?.let { JsonParser.fromJson(it, AppConfig.gson(), BaseResponseData::class.java) }

        return RepoApiResult.Error(errorOutput, baseResponseData)
    }

    override suspend fun collect(collector: FlowCollector<RepoApiResult<BaseResponseData>>) {
        source.collect { response ->
            collector.emit(response.toRepoApiResult())
        }
    }
}
