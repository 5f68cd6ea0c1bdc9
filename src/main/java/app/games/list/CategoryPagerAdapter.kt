/*
 * Feeds a ViewPager2 with one page per category, building a LiveCarouselFragment for the ON_LIVE
 * category and a HomeDetailFragment (with the category under "home_detail_category") for every
 * other one. Item ids are category hash codes, so getItemId and containsItem must agree for
 * FragmentStateAdapter to keep or discard saved pages. replaceCategories swaps the whole list on
 * the main dispatcher and then refreshes everything, while toggleFavorite inserts or removes the
 * FAVORITE entry at selectedPosition. addCategory and removeCategory switch no dispatcher and
 * notify at once.
 */
package app.games.list

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity.HomeFirstLevelMenuCategory

/**
 * 首頁遊戲區(大廳類型)
 *
 */
class CategoryPagerAdapter(parent: Fragment) : FragmentStateAdapter(parent) {

    private val categories = ArrayList<HomeFirstLevelMenuCategory>()
    /**
     * Insertion index for FAVORITE; when it is RecyclerView.NO_POSITION, toggleFavorite does
     * nothing.
     */
    var selectedPosition: Int = 0

    /**
     * Equal categories produce the same id, so containsItem matches any of them.
     */
    override fun containsItem(itemId: Long): Boolean {
        return categories.any { it.hashCode().toLong() == itemId }
    }

    override fun getItemId(position: Int): Long {
        return categories[position].hashCode().toLong()
    }

    override fun getItemCount(): Int = categories.size

    /**
     * @param [categories] 大廳種類清單
     * @param [currentPosition] 目前顯示位置
     * @param [isSameHostId] 為否時會移除我的收藏(不更新顯示)
     */
    suspend fun replaceCategories(
        categories: List<HomeFirstLevelMenuCategory>,
        currentPosition: Int,
        isSameHostId: Boolean
    ) = coroutineScope {
        withContext(Dispatchers.Main) {
            this@CategoryPagerAdapter.selectedPosition = currentPosition
            this@CategoryPagerAdapter.categories.clear()
            this@CategoryPagerAdapter.categories.addAll(categories)

            // The favorite is removed without its own notification because the
            // notifyDataSetChanged below reports the new list and this removal together.
            if (!isSameHostId) {
                toggleFavorite(false, false)
            }
        }

        withContext(Dispatchers.Main) {
            notifyDataSetChanged()
        }
    }

    /***
     * 是否要顯示我的收藏廠商
     * @param [favorite] 是否要顯示
     * @param [notifyChanged] 是否要更新顯示
     */
    suspend fun toggleFavorite(favorite: Boolean, notifyChanged: Boolean = true) {
        // This check reads the list on the calling thread, before the switch to Main.
        if (selectedPosition == RecyclerView.NO_POSITION || categories.isEmpty()) return

        coroutineScope {
            withContext(Dispatchers.Main) {
                // Example: with selectedPosition 2, [A, B, C] becomes [A, B, FAVORITE, C] and
                // position 2 is reported; selectedPosition must be within 0..size or add throws.
                if (favorite) {
                    // 將我的收藏加入至清單中
                    categories.add(
                        selectedPosition,
                        HomeFirstLevelMenuCategory.GameMenu.FAVORITE
                    )
                    if (notifyChanged) {
                        withContext(Dispatchers.Main) {
                            notifyItemInserted(selectedPosition)
                        }
                    }
                } else {
                    // The index is taken before removal, because afterwards the entry is gone; [A,
                    // FAVORITE, B] gives index 1 and leaves [A, B].
                    val removedIndex = categories.indexOfFirst {
                        it.name == HomeFirstLevelMenuCategory.GameMenu.FAVORITE.name
                    }
                    val removed = categories.removeIf {
                        it.name == HomeFirstLevelMenuCategory.GameMenu.FAVORITE.name
                    }
                    // 若找不到我的收藏就不用更新
                    if (!removed) return@withContext

                    if (notifyChanged) {
                        withContext(Dispatchers.Main) {
                            // Removal is reported at the index where the favorite entry was
                            // found.
                            notifyItemRemoved(removedIndex)
                        }
                    }
                }
            }
        }
    }

    override fun createFragment(position: Int): Fragment {
        return if (categories[position] is HomeFirstLevelMenuCategory.GameMenu.ON_LIVE) {
            LiveCarouselFragment().apply {
                arguments = null
            }
        } else {
            HomeDetailFragment().apply {
                arguments = bundleOf(
                    "home_detail_category".to(categories[position])
                )
            }
        }
    }

    /**
     * Returns -1 when no GAME_FIRM entry matches both values; null arguments match only entries
     * whose fields are null.
     */
    fun findFirmIndex(firmType: String?, firmCode: String?) =
        categories.indexOfFirst {
            it is HomeFirstLevelMenuCategory.GameMenu.GAME_FIRM && it.firmType == firmType && it.firmCode == firmCode
        }

    /**
     * 新增一層遊戲大廳
     *
     * @param [position] 加入位置
     * @param [category] 遊戲大廳資料
     */
    fun addCategory(position: Int, category: HomeFirstLevelMenuCategory) {
        // position must be within 0..size, or add throws before any notification.
        this.categories.add(position, category)
        notifyItemInserted(position)
    }

    /**
     *  移除一層遊戲大廳
     *
     * @param [position] 移除位置
     */
    fun removeCategory(position: Int) {
        // An out-of-range position makes removeAt throw before notifyItemRemoved runs.
        this.categories.removeAt(position)
        notifyItemRemoved(position)
    }
}
