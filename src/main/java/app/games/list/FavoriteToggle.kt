/*
 * Refreshes one row's favorite highlight, either by rebinding the row or by querying
 * FavoriteManager and passing the result to SetSelectedTask.
 */
package app.games.list

import app.home.game.BaseGameViewHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.sytavik.wbpalmstar.uex11818.base.data.manager.FavoriteManager

/**
 * 刷新单项的收藏选中状态。
 *
 * 列表为空时重新绑定该项；否则按 [FavoriteManager] 中的收藏状态在主线程设置 selected。
 */
class FavoriteToggle(
    private val list: List<Any>,
    private val adapter: GameCategoryAdapter,
    private val holder: BaseGameViewHolder,
    private val position: Int,
) {
    suspend operator fun invoke() {
        if (list.isEmpty()) {
            adapter.bindItem(holder, position)
        } else {
            val item = adapter.getItem(position)
            // The lookup runs in the caller's coroutine context, and only the view write below
            // switches to Main.
            val isFavorite = FavoriteManager.isFavorite(item)
            withContext(Dispatchers.Main) { SetSelectedTask(holder, isFavorite)() }
        }
    }
}
