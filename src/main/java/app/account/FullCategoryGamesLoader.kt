/*
 * Fills one game category with games chosen by its menu kind and then emits it. CP, MINI and HOT
 * use lists built by the view model, and ON_LIVE uses the live firm list. FAVORITE gets the view
 * model's empty list. Any other or null kind loads firms for the category.
 */
package app.account

import kotlinx.coroutines.flow.FlowCollector
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ThirdGameOutput
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity.HomeFirstLevelMenuCategory

internal class FullCategoryGamesLoader(
    private val gameCategory: ThirdGameOutput.GameCategory,
    private val viewModel: HomeViewModel3
) {
    suspend fun load(collector: FlowCollector<ThirdGameOutput.GameCategory>) {
        val category = gameCategory.toCategory()
        val games = when (category) {
            HomeFirstLevelMenuCategory.GameMenu.CP -> viewModel.buildCpGameList()
            HomeFirstLevelMenuCategory.GameMenu.MINI -> viewModel.buildMiniGameCateList()
            HomeFirstLevelMenuCategory.GameMenu.HOT -> viewModel.buildHotGameCateList()
            // Favorites are not loaded here; they always start from the empty list.
            HomeFirstLevelMenuCategory.GameMenu.FAVORITE -> viewModel.getEmptyGameCateList()
            HomeFirstLevelMenuCategory.GameMenu.ON_LIVE->  viewModel.getOnLiveFirmList()
            else -> viewModel.loadFirmsForCategory(gameCategory)
        }
        // The games are set before emitting, so downstream sees the filled category.
        gameCategory.updateGames(games)
        collector.emit(gameCategory)
    }
}
