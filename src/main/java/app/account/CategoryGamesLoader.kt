/*
 * Fills one game category with its games and then emits it. CP and MINI kinds get lists built by
 * the view model. Any other kind, including a null result from toCategory, loads firms for the
 * category.
 */
package app.account

import kotlinx.coroutines.flow.FlowCollector
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ThirdGameOutput
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity.HomeFirstLevelMenuCategory

internal class CategoryGamesLoader(
    private val gameCategory: ThirdGameOutput.GameCategory,
    private val viewModel: HomeViewModel3
) {
    suspend fun load(collector: FlowCollector<ThirdGameOutput.GameCategory>) {
        val category = gameCategory.toCategory()
        val games = when (category) {
            HomeFirstLevelMenuCategory.GameMenu.CP -> viewModel.buildCpGameList()
            HomeFirstLevelMenuCategory.GameMenu.MINI -> viewModel.buildMiniGameCateList()
            else -> viewModel.loadFirmsForCategory(gameCategory)
        }
        // updateGames runs before emit, so the collector receives the category after its games are
        // set.
        gameCategory.updateGames(games)
        collector.emit(gameCategory)
    }
}
