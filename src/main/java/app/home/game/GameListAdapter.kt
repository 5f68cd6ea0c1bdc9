package app.home.game

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import databinding.ThirdGameHeaderBinding
import databinding.ThirdGameItemBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Locale
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addAppearanceSuffixWithNoFilter
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ThirdGameOutput
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity.HomeFirstLevelMenuCategory
import util.applyImageAppearance
import util.applyTextAppearance

class GameListAdapter : RecyclerView.Adapter<BaseGameViewHolder>() {
    /**
     * Orders games by ascending sort. compareValues puts a null sort before any value.
     */
    internal object ThirdDictSortComparator : Comparator<ThirdGameOutput.ThirdDict> {
        override fun compare(o1: ThirdGameOutput.ThirdDict, o2: ThirdGameOutput.ThirdDict): Int {
           return compareValues(o1.sort, o2.sort)
        }
    }

    private fun bindThirdGameHeader(binding: ThirdGameHeaderBinding) {
        binding.tvTitle.applyTextAppearance(addAppearanceSuffixWithNoFilter("third_game_favorite_title"))
        binding.ivArrow.applyImageAppearance(addAppearanceSuffixWithNoFilter("ic_third_game_view_all"))
        binding.tvViewAll.applyTextAppearance(addAppearanceSuffixWithNoFilter("third_game_view_all"))
    }

    private fun bindThirdGameName(binding: ThirdGameItemBinding) {
        binding.tvName.applyTextAppearance(addAppearanceSuffixWithNoFilter("third_game_text"))
    }

    //置顶或取消置顶
    private suspend fun toggleFavorite(position: Int, isFavorite: Boolean, view: View) {
        // The favorite header rows come before the items in the third-party list
        val index = position - if (gameType == GameListType.THIRD && favorites.isNotEmpty()) 2 else 0
        // With the two header rows shown, adapter position 5 maps to displayItems index 3. The
        // cast requires that slot to hold a ThirdDict.
        val item = displayItems[index] as ThirdGameOutput.ThirdDict
        var selected = isFavorite
        // Requests the opposite state. Only a true result changes the local lists; otherwise
        // selected keeps the old state.
        if (onFavoriteChanged(item, !isFavorite)) {
            selected = !isFavorite
            if (isFavorite) {
                // Matches by id, so a different instance of the same game is still removed.
                favorites.remove(favorites.firstOrNull { it.id == item.id })
                if (categoryName == HomeFirstLevelMenuCategory.GameMenu.FAVORITE.name.lowercase(Locale.ROOT)) {
                    // Rows leave the favorite list only when no search keyword is set.
                    if (searchKeyword.isNullOrEmpty()) {
                        displayItems.remove(item)
                    }
                }
                if (favorites.isEmpty()) {
                    withContext(Dispatchers.Main) {
                        onShowFavoriteTab(false, categoryName)
                    }
                }
            } else {
                // Checked before the add, so the tab is shown only for the first favorite.
                if (favorites.isEmpty()) {
                    withContext(Dispatchers.Main) {
                        onShowFavoriteTab(true, categoryName)
                    }
                }
                favorites.add(0, item)
            }
            withContext(Dispatchers.Main) {
                notifyDataSetChanged()
            }
        }
        // Runs even when the change fails, which puts the view back to its previous state.
        withContext(Dispatchers.Main) {
            view.isSelected = selected
        }
    }
}
