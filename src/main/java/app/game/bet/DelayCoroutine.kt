/*
 * Suspends the flow collector for the given number of milliseconds, then returns.
 */
package app.game.bet

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

internal class DelayCoroutine(private val duration: kotlin.Long) {
    suspend fun invoke(it: FlowCollector<*>) {
        delay(duration)
    }
}
