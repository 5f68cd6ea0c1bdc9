package app.game.bet

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class DelayThenRunCoroutine(
    private val duration: kotlin.Long,
    private val fragment: GameBetFragment,
) {
    suspend fun invoke(it: CoroutineScope) {
        delay(duration)
        // Runs only after delay(duration) returns; if that call throws, runPending is skipped.
        fragment.betPresenter().runPending()
    }
}
