package app.game.bet

import am.l0_2

internal class EnableFlagCoroutine(private val fragment: GameBetFragment) {
    suspend fun invoke(it: l0_2) {
        // Sets the flag that RefreshGameTimeCoroutine checks and then clears.
        fragment.setTimeRefreshing(true)
    }
}
