/*
 * Asks the adapter to flip a row's favorite state, then writes the resulting selection to the view
 * on Main.
 */
package app.games.list

import android.view.View
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 切换单个视图的选中状态。
 *
 * 回调确认切换时取反，否则（包括没有对应游戏时）保持原状态，并在主线程写入。
 */
class ToggleSelection(
    private val adapter: GameCategoryAdapter,
    private val position: Int,
    private val selected: Boolean,
    private val view: View,
) {
    suspend operator fun invoke() {
        val item = adapter.getItem(position)
        // A null item or a false callback keeps the old state; for example, selected true with a
        // callback returning true yields false.
        val ok = item?.let { adapter.onItemFavoriteClick(it, !selected) } ?: false
        val newState = if (ok) !selected else selected
        withContext(Dispatchers.Main) { ApplySelectedTask(view, newState)() }
    }
}
