/*
 * Finds the game at the holder's position, then on the main dispatcher runs
 * ToggleSelectedContinuation, which flips the icon only if the adapter accepts.
 */
package app.games.list

import android.widget.ImageView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ToggleClickContinuation(
    private val adapter: GameCategoryAdapter,
    private val holder: GameCategoryAdapter.CategoryViewHolder,
    private val view: ImageView,
) {

    suspend fun run() {
        // A null game returns early and leaves the icon unchanged.
        val game = adapter.gameAtRow(holder.bindingAdapterPosition) ?: return
        withContext(Dispatchers.Main) {
            ToggleSelectedContinuation(view, adapter, game).run()
        }
    }
}
