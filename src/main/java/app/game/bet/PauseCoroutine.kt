/*
 * Suspends the flow collector for the given number of milliseconds and does nothing else.
 */
package app.game.bet

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

internal class PauseCoroutine(private val duration: kotlin.Long) {
    suspend fun invoke(it: FlowCollector<*>) {
        delay(duration)
    }
}
