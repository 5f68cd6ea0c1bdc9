/*
 * Finds the game at the holder's current adapter position and passes it to SelectGameContinuation2
 * on the main dispatcher.
 */
package app.games.list

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ClickGameContinuation2(
    private val adapter: GameCategoryAdapter,
    private val holder: GameCategoryAdapter.CategoryViewHolder2,
) {

    suspend fun run() {
        // A null game ends the call with no click dispatched.
        val game = adapter.gameAtRow(holder.bindingAdapterPosition) ?: return
        withContext(Dispatchers.Main) {
            SelectGameContinuation2(game, adapter).run()
        }
    }
}
