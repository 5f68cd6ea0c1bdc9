/*
 * Turns a failure in a category flow into one null emission, so downstream gets a null in place of
 * the exception.
 */
package app.account

import kotlinx.coroutines.flow.FlowCollector
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ThirdGameOutput

/**
 * 每个 Flow 的异常处理
 */
internal class FirstFlowErrorHandler {
    /**
     * The throwable is neither inspected nor rethrown, so every kind of error yields the same
     * null.
     */
    suspend operator fun invoke(collector: FlowCollector<ThirdGameOutput.GameCategory?>, e: Throwable) {
        collector.emit(null)
    }
}
