/*
 * Calls GameBetFragment.updateState on the fragment with no precondition.
 */
package app.game.bet

import kotlinx.coroutines.CoroutineScope

internal class UpdateStateCoroutine(private val fragment: GameBetFragment) {
    suspend fun invoke(it: CoroutineScope) {
        GameBetFragment.updateState(fragment)
    }
}
