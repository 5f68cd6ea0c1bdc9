package app.game.bet

import am.v0_2
import dm.i_2

internal class WaitCoroutine(private val duration: kotlin.Long) {
    suspend fun invoke(it: i_2) {
        // The duration is set per instance and passed through unchanged.
        v0_2.a(duration)
    }
}
