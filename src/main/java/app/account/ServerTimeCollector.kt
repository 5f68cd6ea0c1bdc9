/*
 * Looks up the server time through the host repository for each incoming string and forwards only
 * successful results.
 */
package app.account

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.FlowCollector
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ServerTimeOutput

class ServerTimeCollector(
    private val collector: FlowCollector<ServerTimeOutput>,
    private val host: HostViewModel,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        val output = try {
            // 通过 hostRepository 获取服务器时间。
            host.hostRepository.time(value)
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine still stops, while any other exception is
            // treated as no result.
            throw e
        } catch (_: Exception) {
            // A null output, or one whose success is false or null, is dropped without emitting.
            null
        }
        // 仅在成功时继续发射。
        output?.takeIf { it.success == true }?.let { collector.emit(it) }
    }
}
