/*
 * Handles a tap on a sub-play bet. If the current play reports zero selected bets, it shows a
 * toast. Otherwise it gathers the total stake, the minimum first-stroke money and the play's
 * maximum quota, and passes them to betValidation, which decides between an error and opening the
 * chase-number screen.
 */
package org.sytavik.wbpalmstar.uex11818.ui.game.live.bet

import android.view.View
import fx.IoDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.PlayManager
import org.sytavik.wbpalmstar.uex11818.model.data.LiveGameSubPlayData

suspend fun betClick(fragment: BottomBetFragment, data: LiveGameSubPlayData, view: View) {
    val currentGamePlay = BottomBetFragment.getGameViewModel(fragment).getCurrentGamePlay()
    val betAmountNum = currentGamePlay?.betCount
        // Only an explicit count of 0 blocks the bet. A null count, as when no play is current,
        // goes on to validation.
        if (betAmountNum != null && betAmountNum == 0) {
            showBetToast(view, fragment)
    } else {
        val minFirstStrokeMoney = data.getMinMoneyOfFirstStroke().toDouble()
        // The current play computes the total from the fragment's bet amount. With no current play
        // the total is 0.0, so the balance check passes.
        val totalBetMoney = BottomBetFragment.getGameViewModel(fragment).getCurrentGamePlay()?.getTotalBetMoney(
            BottomBetFragment.getBetAmount(fragment)
        )?.toDouble() ?: 0.0
        // The quota is keyed by the last game code plus this sub-play's category and play codes. A
        // null result makes maxMoney null, which betValidation treats as a maximum of 0.
        val playQuota = PlayManager.getPlayQuotaComDataByGameCode(
            GameConfigManager.getLastGameCode(),
            data.playCateCode,
            data.playCode
        )
        val maxMoney = playQuota?.getMaxMoney()
        
        withContext(Dispatchers.Main + IoDispatcher) {
            betValidation(
                totalBetMoney,
                fragment,
                maxMoney,
                betAmountNum,
                minFirstStrokeMoney,
                data
            )
            }
        }
}
