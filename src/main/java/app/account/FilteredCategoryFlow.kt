/*
 * Gives an upstream category flow a filter: each collect calls upstream.collect with a new
 * FilteredCategoryCollector. Nothing is buffered, and every collect runs the upstream again.
 */
package app.account

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ThirdGameOutput

internal class FilteredCategoryFlow(
    private val upstream: Flow<ThirdGameOutput.GameCategory>,
    private val viewModel: HomeViewModel3
) : Flow<ThirdGameOutput.GameCategory> {

    override suspend fun collect(collector: FlowCollector<ThirdGameOutput.GameCategory>) {
        upstream.collect(
            FilteredCategoryCollector(collector, viewModel)
        )
    }
}
