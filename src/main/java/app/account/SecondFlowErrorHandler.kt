/*
 * Swallows any throwable from a category flow and emits one null, so the collector sees a
 * placeholder and not the error.
 */
package app.account

import kotlinx.coroutines.flow.FlowCollector
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ThirdGameOutput

internal class SecondFlowErrorHandler {
    suspend operator fun invoke(collector: FlowCollector<ThirdGameOutput.GameCategory?>, e: Throwable) {
        collector.emit(null)
    }
}
