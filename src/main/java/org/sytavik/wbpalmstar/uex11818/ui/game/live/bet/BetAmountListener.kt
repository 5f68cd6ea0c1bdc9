/*
 * Turns a chip tap into a bet by forwarding the chip amount, the stored fragment and the binding
 * to BottomBetFragment.placeBet.
 */
package org.sytavik.wbpalmstar.uex11818.ui.game.live.bet

import com.fuzh.vnsx3.vnsxv3.databinding.BottomBetBinding

class BetAmountListener(
    private val fragment: BottomBetFragment,
    private val bet: BottomBetBinding
) : (Int) -> Unit {
    
    override fun invoke(chipAmount: Int) {
        BottomBetFragment.placeBet(fragment, bet, chipAmount)
    }
}
