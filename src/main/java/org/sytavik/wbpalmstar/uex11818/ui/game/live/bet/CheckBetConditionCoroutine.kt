/*
 * Refreshes the fragment's bet state. It records whether the current play meets its bet condition,
 * which is false when there is no play, then reloads bet data into the binding.
 */
package org.sytavik.wbpalmstar.uex11818.ui.game.live.bet

import com.fuzh.vnsx3.vnsxv3.databinding.BottomBetBinding

suspend fun checkBetCondition(fragment: BottomBetFragment, bet: BottomBetBinding) {
    val currentGamePlay = BottomBetFragment.getGameViewModel(fragment).getCurrentGamePlay()
    BottomBetFragment.setBetConditionSatisfied(
        fragment,
        currentGamePlay?.hasSatisfiedBetCondition() ?: false
    )
    BottomBetFragment.loadBetData(fragment, bet)
}
