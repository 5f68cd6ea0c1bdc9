package app.game.bet

import am.l0_2
import am.v0_2

internal class DelayThenRunCoroutine(
    private val duration: kotlin.Long,
    private val fragment: GameBetFragment,
) {
    suspend fun invoke(it: l0_2) {
        v0_2.a(duration)
        // Runs only after v0_2.a(duration) returns; if that call throws, runPending is skipped.
        fragment.betPresenter().runPending()
    }
}
