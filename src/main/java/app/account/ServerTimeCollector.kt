package app.account

import kotlinx.coroutines.flow.FlowCollector
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ServerTimeOutput

class ServerTimeCollector(
    private val collector: FlowCollector<ServerTimeOutput>,
    private val host: HostViewModel,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        try {
            // 通过 hostRepository 获取服务器时间。
            val output = host.hostRepository.time(value)
            // 仅在成功时继续发射。
            output.takeIf { it.success == true }?.let { collector.emit(it) }
        } catch (_: Exception) {
        }
    }
}
