/*
 * Turns each host string into a host-and-config pair by asking the view model's repository for
 * that host's config.
 */
package app.account

import kotlinx.coroutines.flow.FlowCollector

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.ConfigOutput

class HostConfigCollector(
    private val collector: FlowCollector<Pair<String, ConfigOutput>>,
    private val viewModel: HostViewModel
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        // Exceptions from this lookup are not caught, so they reach the collector of the whole
        // flow.
        val configResult = viewModel.hostRepository.getHostConfig(value)
        // A null config drops the host, so no pair is emitted for it.
        configResult?.let {
            collector.emit(value to it)
        }
    }
}
