package app.game.bet

import am.v0_2
import dm.i_2

internal class DelayCoroutine(private val duration: kotlin.Long) {
    suspend fun invoke(it: i_2) {
        // The duration is fixed at construction and is the same on every invoke.
        v0_2.a(duration)
    }
}
