/*
 * Turns several source flows into one Flow of Unit that publishes a fixed success state to the
 * view model. Each combined emission sets the view model's host state to Success with the stored
 * output, then signals Unit downstream.
 */
package app.account

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combineTransform

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.ConfigOutput

// Use combineTransform for all data flows
class CombinedHostFlow(
    private val flows: Array<Flow<Any?>>,
    private val viewModel: HostViewModel,
    private val output: ConfigOutput
) : Flow<Unit> {
    override suspend fun collect(collector: FlowCollector<Unit>) {
        // combineTransform runs this block only after every flow has emitted once, then again on
        // each later emission from any of them.
        combineTransform(*flows) { args ->
            viewModel.hostState.emit(HostViewModel.HostState.Success(output))
            // The state is emitted before Unit, so downstream collectors already see Success.
            emit(Unit)
        }.collect(collector)
    }
}
