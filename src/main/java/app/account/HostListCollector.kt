/*
 * For each URL, fetches the available host list and forwards only usable results.
 */
package app.account

import kotlinx.coroutines.flow.FlowCollector

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.GetHostOutput

class HostListCollector(
    private val collector: FlowCollector<GetHostOutput>,
    private val viewModel: HostViewModel
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        try {
            val hostList = viewModel.hostRepository.getAvailableHostList(value)
            // A missing total counts as 0, so a list with total null, or with success false or
            // null, is skipped.
            if (hostList?.success == true && (hostList.total ?: 0) > 0) {
                collector.emit(hostList)
            }
        } catch (e: Exception) {
            // ignore
        }
    }
}
