/*
 * Wraps an upstream flow so every value it emits passes through LotteryResultPageMapper before
 * reaching the collector.
 */
package app.account

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Convert to RepoApiResult. */
class LotteryResultPageFlow(
    private val upstream: Flow<Any?>,
    private val viewModel: BaseViewModel,
) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        upstream.collect(LotteryResultPageMapper(collector, viewModel))
    }
}
