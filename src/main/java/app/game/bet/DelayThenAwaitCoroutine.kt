package app.game.bet

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class DelayThenAwaitCoroutine(
    private val duration: kotlin.Long,
    private val fragment: GameBetFragment,
) {
    suspend fun invoke(it: CoroutineScope) {
        delay(duration)
        // awaitPending follows delay(duration) and is skipped if that call throws.
        fragment.betPresenter().awaitPending()
    }
}
