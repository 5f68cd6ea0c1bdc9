package app.game.bet

import am.l0_2
import am.v0_2

internal class DelayThenSelectCoroutine(
    private val duration: kotlin.Long,
    private val fragment: GameBetFragment,
) {
    suspend fun invoke(it: l0_2) {
        v0_2.a(duration)
        // selectPending runs only after v0_2.a(duration) completes.
        fragment.betPresenter().selectPending()
    }
}
