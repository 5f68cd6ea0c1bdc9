/*
 * A cold flow that emits the stored host URL once, then completes.
 */
package app.account

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

import org.sytavik.wbpalmstar.uex11818.base.data.manager.HostManager

// Get host URL from HostManager
class HostUrlFlow : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        // Emits exactly one value per collection, reading HostManager again each time.
        collector.emit(HostManager.loadHostUrl())
    }
}
