/*
 * Applies a fetched game-time result to the bet fragment: it stores the result, starts the
 * countdown from its open time, and shows its turn number.
 */
package app.game.bet

import kotlinx.coroutines.CoroutineScope
import org.sytavik.wbpalmstar.uex11818.base.network.result.game_time.GameTimeOutput

internal class ApplyGameTimeCoroutine(
    private val output: GameTimeOutput?,
    private val fragment: GameBetFragment,
) {
    suspend fun invoke(it: CoroutineScope) {
        // A null output leaves the fragment unchanged.
        if (output != null) {
            fragment.setGameTimeOutput(output)
            // If t or openTime is missing, the start time is 0.
            fragment.countDownView().countDownStartTime = fragment.gameTimeOutput()?.t?.openTime ?: 0L
            GameBetFragment.showTurnNumber(
                fragment,
                fragment.gameTimeOutput()?.t?.turnNum,
            )
        }
    }
}
