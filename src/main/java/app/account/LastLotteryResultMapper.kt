/*
 * Turns each raw value from upstream into a RepoApiResult and forwards it to the wrapped
 * collector, so collectors further down see Success or Error rather than HTTP responses.
 */
package app.account

import app.appearance.AppConfig
import kotlinx.coroutines.flow.FlowCollector
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.toErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import org.sytavik.wbpalmstar.uex11818.base.network.result.last_lottery.LastLotteryOutput
import retrofit2.Response
import util.JsonParser

/** Maps each Retrofit response to a RepoApiResult. */
class LastLotteryResultMapper(
    private val collector: FlowCollector<Any?>,
    private val viewModel: BaseViewModel,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // Upstream must emit Response values; any other value throws here.
        val response = value as Response<LastLotteryOutput>
        collector.emit(
            if (response.isSuccessful) {
                // A 2xx reply counts as Success only when its body exists and reports isSuccess;
                // otherwise that body, possibly null, travels inside the Error.
                response.body()?.takeIf { it.isSuccess() }?.let { RepoApiResult.Success(it) }
                    ?: RepoApiResult.Error(response.toErrorOutput(), response.body())
            } else {
                val body = response.errorBody()
                // The error text is read once into raw and parsed twice, as ErrorOutput and as
                // LastLotteryOutput; null or blank text gives a default ErrorOutput and no output.
                val raw = body?.string()
                val e = if (raw.isNullOrBlank()) null
                else JsonParser.fromJson(raw, AppConfig.gson(), ErrorOutput::class.java)
                val errorOutput = e ?: ErrorOutput()
                val successOutput = raw?.takeIf { it.isNotBlank() }
                    ?.let { JsonParser.fromJson(it, AppConfig.gson(), LastLotteryOutput::class.java) }
                RepoApiResult.Error(errorOutput, successOutput)
            }
        )
    }
}
