package app.game.bet

import am.l0_2
import am.v0_2

internal class DelayThenAwaitCoroutine(
    private val duration: kotlin.Long,
    private val fragment: GameBetFragment,
) {
    suspend fun invoke(it: l0_2) {
        v0_2.a(duration)
        // awaitPending follows v0_2.a(duration) and is skipped if that call throws.
        fragment.betPresenter().awaitPending()
    }
}
