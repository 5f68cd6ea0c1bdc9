/*
 * Forwards a category only if it is open and its menu kind passes one of four view model checks:
 * CP/mini, game category, hot/favorite, or live enabled.
 */
package app.account

import kotlinx.coroutines.flow.FlowCollector
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ThirdGameOutput

internal class OpenCategoryCollector(
    private val collector: FlowCollector<ThirdGameOutput.GameCategory>, private val viewModel: HomeViewModel3
) : FlowCollector<ThirdGameOutput.GameCategory> {
    override suspend fun emit(value: ThirdGameOutput.GameCategory) {
        // Closed categories are dropped before toCategory is called.
        if (value.isCategoryOpen()) {
            val category = value.toCategory()
            // A null kind is dropped. The checks short-circuit left to right, so each runs only if
            // the ones before it failed.
            if (category != null &&
                (viewModel.isCpOrMiniMenuFor(category) || viewModel.isGameCategoryMenuFor(category) ||
                        viewModel.isHotOrFavoriteMenuFor(category) ||
                        (viewModel.isLiveMenuEnabledFor(category)))
            ) {
                collector.emit(value)
            }
        }
    }
}
