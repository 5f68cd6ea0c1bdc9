/*
 * Maps a flow of URLs to host lists, running each URL through HostListCollector with the
 * downstream collector. Failing or empty lookups produce no element.
 */
package app.account

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.GetHostOutput

// Get host list for each URL
class HostListFlow(
    private val source: Flow<String>,
    private val viewModel: HostViewModel
) : Flow<GetHostOutput> {
    override suspend fun collect(collector: FlowCollector<GetHostOutput>) {
        source.collect(HostListCollector(collector, viewModel))
    }
}
