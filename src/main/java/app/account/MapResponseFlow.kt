/*
 * Converts each raw HTTP response from the source flow into a RepoApiResult and forwards it to the
 * collector, one result per response. A successful response is judged by its body's own isSuccess
 * flag, and a missing body becomes an error built from the response. A failed response has its
 * error body parsed twice, once as an ErrorOutput and once as a LastLotteryByPageOutput, so
 * callers get both the error details and any data.
 */
package app.account

import util.JsonParser
import app.appearance.AppConfig
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import retrofit2.Response
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.toErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import org.sytavik.wbpalmstar.uex11818.base.network.result.last_lottery.LastLotteryByPageOutput

class MapResponseFlow(
    private val source: Flow<Response<*>>,
    private val viewModel: BaseViewModel
) {
    suspend fun collect(
        collector: FlowCollector<RepoApiResult<*>>
    ) {
        source.collect { response ->
            val result = if (response.isSuccessful) {
                (response.body() as BaseResponseData?)?.let { data ->
                    if (data.isSuccess) {
                        RepoApiResult.Success(data)
                    } else {
                        RepoApiResult.Error(response.toErrorOutput(), data)
                    }
                } ?: RepoApiResult.Error(response.toErrorOutput(), null)
            } else {
                // An OkHttp body can be read only once, so it is kept as a string for both parses.
                val errorBody = response.errorBody()?.string()
                // A blank or missing body falls back to a default ErrorOutput.
                val error = errorBody
                    ?.takeIf { it.isNotBlank() }
                    ?.let { body ->
                        JsonParser.fromJson(
                            body,
                            AppConfig.gson(),
                            ErrorOutput::class.java
                        )
                    } ?: ErrorOutput()
                val data = errorBody?.takeIf { it.isNotBlank() }
                    ?.let { body ->
                        JsonParser.fromJson(
                            body,
                            AppConfig.gson(),
                            LastLotteryByPageOutput::class.java
                        ) as BaseResponseData?
                    }

                RepoApiResult.Error(error, data)
            }

            collector.emit(result)
        }
    }
}
