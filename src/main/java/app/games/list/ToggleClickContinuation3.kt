/*
 * Finds the game at the holder's position, then on the main dispatcher runs
 * ToggleSelectedContinuation3, which flips the icon only if the adapter accepts it.
 */
package app.games.list

import android.widget.ImageView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ToggleClickContinuation3(
    private val adapter: GameCategoryAdapter,
    private val holder: GameCategoryAdapter.CategoryGameViewHolder,
    private val view: ImageView,
) {

    suspend fun run() {
        // A null game returns early and leaves the icon unchanged.
        val game = adapter.gameAtRow(holder.bindingAdapterPosition) ?: return
        withContext(Dispatchers.Main) {
            ToggleSelectedContinuation3(view, adapter, game).run()
        }
    }
}
