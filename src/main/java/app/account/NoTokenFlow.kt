/*
 * Always throws "No Token.", so the collector never receives a value.
 */
package app.account

import kotlinx.coroutines.flow.FlowCollector

class NoTokenFlow {
    suspend operator fun invoke(collector: FlowCollector<*>) {
        // 未检测到 Token 时抛出异常。
        throw Exception("No Token.")
    }
}
