package app.game.bet

import am.l0_2

internal class UpdateStateCoroutine(private val fragment: GameBetFragment) {
    suspend fun invoke(it: l0_2) {
        // Runs updateState on every invoke, with no guard or wait.
        GameBetFragment.updateState(fragment)
    }
}
