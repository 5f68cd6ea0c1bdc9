/*
 * Gives an upstream category flow a filter: each collect runs the upstream through a new
 * OpenCategoryCollector. Only open categories whose kind the view model accepts get through.
 */
package app.account

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ThirdGameOutput

internal class OpenCategoryFlow(private val upstream: Flow<ThirdGameOutput.GameCategory>,
    private val viewModel: HomeViewModel3
) : Flow<ThirdGameOutput.GameCategory> {
    override suspend fun collect(collector: FlowCollector<ThirdGameOutput.GameCategory>) {
        upstream.collect(OpenCategoryCollector(collector, viewModel))
    }
}
