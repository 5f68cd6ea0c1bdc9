/*
 * Redraws the list entry for a selected game, with the path chosen by category and adapter type.
 * For a CP game menu, the GameCateAdapter row holding the game is redrawn. Otherwise the game goes
 * to handleGameSelected on a GameCategoryAdapter, which is either set directly or nested in a
 * ConcatAdapter.
 */
package app.games.list

import androidx.recyclerview.widget.ConcatAdapter
import app.home.gamecate.GameCateAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.Pair
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.BaseGame
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity.HomeFirstLevelMenuCategory

private suspend fun HomeDetailFragment.gameMenuRefreshCoroutine(result: Pair<BaseGame, Int?>) {
    val recyclerView = binding.recyclerView
    when {
        // Checked first, so a CP category never reaches the other branches, and any adapter other
        // than GameCateAdapter here leaves everything untouched.
        categoryOf() is HomeFirstLevelMenuCategory.GameMenu.CP -> {
            val adapter = recyclerView.adapter as? GameCateAdapter
            adapter?.let {
                // Example: the game id found in the third category gives index 2; -1 means no
                // category holds it.
                val index = it.currentList.indexOfFirst { cate ->
                    cate.games.any { game -> game.gameId == result.first.gameId }
                }
                if (index != -1) {
                    // Only this branch switches to the main dispatcher before notifying.
                    withContext(Dispatchers.Main) {
                        it.notifyItemChanged(index, result.first)
                    }
                }
            }
        }

        recyclerView.adapter is ConcatAdapter -> {
            val concatAdapter = recyclerView.adapter as ConcatAdapter
            val gameCategoryAdapter =
                concatAdapter.adapters.firstOrNull { adapter -> adapter is GameCategoryAdapter } as? GameCategoryAdapter
            gameCategoryAdapter?.let {
                handleGameSelected(it, result.first)
            }
        }

        else -> {
            val adapter = recyclerView.adapter as? GameCategoryAdapter
            adapter?.let { handleGameSelected(it, result.first) }
        }
    }
}
