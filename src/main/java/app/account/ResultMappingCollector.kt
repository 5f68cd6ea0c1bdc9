/*
 * Sits between a flow of Retrofit responses and a downstream collector, turning each response into
 * a RepoApiResult before forwarding it. A response counts as Success only when the HTTP call
 * succeeded and the body's isSuccess is true. Every other case becomes an Error carrying an
 * ErrorOutput and, where one exists, the response data.
 */
package app.account

import app.appearance.AppConfig
import util.JsonParser
import kotlinx.coroutines.flow.FlowCollector
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.CommonLoginOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.toErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import retrofit2.Response

class ResultMappingCollector(
    private val collector: FlowCollector<RepoApiResult<*>>
) : FlowCollector<Response<out BaseResponseData>> {
    override suspend fun emit(value: Response<out BaseResponseData>) {
        val result = if (value.isSuccessful) {
            val data = value.body()
            if (data?.isSuccess == true) {
                RepoApiResult.Success(data)
            } else {
                // This branch also catches a null body: isSuccess is not true and data is passed
                // as null.
                RepoApiResult.Error(value.toErrorOutput(), data)
            }
        } else {
            // The error body is read into a string once, because its stream can be consumed only
            // once, and that string is then parsed twice.
            val bodyString = value.errorBody()?.string()
            val errorOutput = if (bodyString.isNullOrBlank()) {
                ErrorOutput()
            } else {
                // Blank or unparseable text falls back to an empty ErrorOutput.
                JsonParser.fromJson(bodyString, AppConfig.gson(), ErrorOutput::class.java) ?: ErrorOutput()
            }
            val data = if (bodyString.isNullOrBlank()) {
                null
            } else {
                JsonParser.fromJson(bodyString, AppConfig.gson(), CommonLoginOutput::class.java)
            }
            RepoApiResult.Error(errorOutput, data)
        }
        collector.emit(result)
    }
}
