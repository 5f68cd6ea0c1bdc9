/*
 * Refreshes the bet fragment's state only when needsStateUpdate reports that it is needed.
 */
package app.game.bet

import kotlinx.coroutines.CoroutineScope

internal class ConditionalRunCoroutine(private val fragment: GameBetFragment) {
    suspend fun invoke(it: CoroutineScope) {
        val stateRunning = fragment.needsStateUpdate()
        if (stateRunning) {
            GameBetFragment.refreshState(fragment)
        }
    }
}
