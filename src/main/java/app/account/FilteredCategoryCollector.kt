/*
 * Forwards a category only if its menu kind passes the view model's CP/mini check or its
 * game-category menu check. Any other category is dropped without notice.
 */
package app.account

import kotlinx.coroutines.flow.FlowCollector
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ThirdGameOutput

internal class FilteredCategoryCollector(
    private val collector: FlowCollector<ThirdGameOutput.GameCategory>,
    private val viewModel: HomeViewModel3
) : FlowCollector<ThirdGameOutput.GameCategory> {

    override suspend fun emit(value: ThirdGameOutput.GameCategory) {
        val category = value.toCategory()
        // A null kind is rejected before the view model is asked. The checks short-circuit, so the
        // second runs only when the first fails.
        if (category != null && 
            (viewModel.isCpOrMiniMenuFor(category) || viewModel.isGameCategoryMenuFor(category))) {
            collector.emit(value)
        }
    }
}
