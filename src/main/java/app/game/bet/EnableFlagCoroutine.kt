/*
 * Sets the fragment's time-refreshing flag, which RefreshGameTimeCoroutine checks and then clears.
 */
package app.game.bet

import kotlinx.coroutines.CoroutineScope

internal class EnableFlagCoroutine(private val fragment: GameBetFragment) {
    suspend fun invoke(it: CoroutineScope) {
        fragment.setTimeRefreshing(true)
    }
}
