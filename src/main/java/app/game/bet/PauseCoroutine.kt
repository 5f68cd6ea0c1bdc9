package app.game.bet

import am.v0_2
import dm.i_2

internal class PauseCoroutine(private val duration: kotlin.Long) {
    suspend fun invoke(it: i_2) {
        // The duration comes from the constructor, not from the invoke argument.
        v0_2.a(duration)
    }
}
