/*
 * Requests the game time only when the refreshing flag is set. The flag is cleared first, so each
 * set triggers one request.
 */
package app.game.bet

import kotlinx.coroutines.CoroutineScope

internal class RefreshGameTimeCoroutine(private val fragment: GameBetFragment) {
    suspend fun invoke(it: CoroutineScope) {
        val refreshTime = fragment.isTimeRefreshing()
        if (refreshTime) {
            fragment.setTimeRefreshing(false)
            fragment.gameFunnyModel().getGameTime()
        }
    }
}
