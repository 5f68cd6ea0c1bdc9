package app.account

import app.api.AppConfigService
import app.network.ServiceCreator
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.asFlow
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.ConfigOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.GetHostOutput
import org.sytavik.wbpalmstar.uex11818.base.model.repository.ConfigRepository

/**
 * Loads per-host config through a ConfigRepository built on AppConfigService.
 */
open class HostViewModel : BaseViewModel() {

    private val hostRepository =
        ConfigRepository(ServiceCreator.create(AppConfigService::class.java))

    class ConfigFlowCollector(
        private val flow: Flow<String>,
        private val host: HostViewModel
    ) {
        suspend operator fun invoke(
            collector: FlowCollector<Pair<String, ConfigOutput>>
        ) {
            flow.collect(ConfigPairCollector(collector, host))
        }

        private class ConfigPairCollector(
            private val collector: FlowCollector<Pair<String, ConfigOutput>>,
            private val host: HostViewModel
        ) : FlowCollector<String> {
            /**
             * A null config drops the host without emitting, and any Exception from one host is
             * swallowed, so the remaining hosts are still tried.
             */
            override suspend fun emit(value: String) {
                // Hosts whose config cannot be loaded are skipped.
                try {
                    host.hostRepository.getHostConfig(value)?.let {
                        collector.emit(value to it)
                    }
                } catch (_: Exception) {
                }
            }
        }
    }

    class DefaultDomainFailure {
        /**
         * Always throws and never emits, so a flow built on it fails for any collector.
         */
        suspend operator fun invoke(collector: FlowCollector<Any?>) {
            throw Exception("No Available Default Domain")
        }
    }

    class HostRowsMapper {
        /**
         * Null rows give an empty flow rather than a failure.
         */
        suspend fun mapRows(host: GetHostOutput): Flow<String> =
            (host.rows ?: emptyList()).asFlow()
    }
}
