/*
 * Suspends the flow collector for the given number of milliseconds. Cancellation ends the wait
 * early.
 */
package app.game.bet

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

internal class WaitCoroutine(private val duration: kotlin.Long) {
    suspend fun invoke(it: FlowCollector<*>) {
        delay(duration)
    }
}
