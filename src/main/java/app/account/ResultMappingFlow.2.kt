package app.account

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import retrofit2.Response

class ResultMappingFlow(
    private val source: Flow<@JvmSuppressWildcards Response<out BaseResponseData>>
) : Flow<RepoApiResult<*>> {
    /**
     * Wraps each Retrofit response from source into one RepoApiResult, emitted in the same order.
     */
    override suspend fun collect(collector: FlowCollector<RepoApiResult<*>>) {
        source.collect(ResultMappingCollector(collector))
    }
}
