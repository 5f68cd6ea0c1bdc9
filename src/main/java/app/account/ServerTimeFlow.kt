/*
 * Runs the string flow through ServerTimeCollector, so the caller receives one ServerTimeOutput
 * per successful lookup; invoke returns when the source flow completes.
 */
package app.account

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ServerTimeOutput

class ServerTimeFlow(
    private val flow: Flow<String>,
    private val host: HostViewModel,
) {
    suspend operator fun invoke(collector: FlowCollector<ServerTimeOutput>) {
        flow.collect(ServerTimeCollector(collector, host))
    }
}
