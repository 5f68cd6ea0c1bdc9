package app.game.bet

import am.l0_2

internal class RefreshGameTimeCoroutine(private val fragment: GameBetFragment) {
    suspend fun invoke(it: l0_2) {
        val refreshTime = fragment.isTimeRefreshing()
        if (refreshTime) {
            // Cleared before fetching, so one arming triggers at most one getGameTime.
            fragment.setTimeRefreshing(false)
            fragment.gameFunnyModel().getGameTime()
        }
    }
}
