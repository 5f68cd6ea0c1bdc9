/*
 * When the third-login config request fails, prints the stack trace and emits a
 * default-constructed config, so downstream collectors still get a value.
 */
package app.account

import kotlinx.coroutines.flow.FlowCollector
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.GetThirdLoginChannelConfigOutput

class EmptyThirdLoginConfigOnError {
    suspend operator fun invoke(collector: FlowCollector<GetThirdLoginChannelConfigOutput>, error: Throwable) {
        error.printStackTrace()
        // 出错时发射一个空配置。
        collector.emit(GetThirdLoginChannelConfigOutput())
    }
}
