/*
 * Waits the given number of milliseconds, then calls selectPending on the fragment's bet
 * presenter. If the coroutine is cancelled during the wait, that call is skipped.
 */
package app.game.bet

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class DelayThenSelectCoroutine(
    private val duration: kotlin.Long,
    private val fragment: GameBetFragment,
) {
    suspend fun invoke(it: CoroutineScope) {
        delay(duration)
        // selectPending runs only after delay(duration) completes.
        fragment.betPresenter().selectPending()
    }
}
