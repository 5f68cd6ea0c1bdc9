package app.game.bet

import am.l0_2

internal class ConditionalRunCoroutine(private val fragment: GameBetFragment) {
    suspend fun invoke(it: l0_2) {
        val stateRunning = fragment.needsStateUpdate()
        // refreshState runs only when needsStateUpdate returns true; otherwise nothing happens.
        if (stateRunning) {
            GameBetFragment.refreshState(fragment)
        }
    }
}
