/*
 * Maps a flow of host strings to host-and-config pairs. Collecting it collects the source, and
 * each host passes through a HostConfigCollector tied to the downstream collector.
 */
package app.account

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.ConfigOutput

// Get config for each host URL
class HostConfigPipeline(
    private val source: Flow<String>,
    private val viewModel: HostViewModel
) : Flow<Pair<String, ConfigOutput>> {
    override suspend fun collect(collector: FlowCollector<Pair<String, ConfigOutput>>) {
        // A new wrapper is created per collection, so separate collectors do not share state.
        source.collect(HostConfigCollector(collector, viewModel))
    }
}
