/*
 * Reloads bet data by calling BottomBetFragment.loadBetData with the same fragment and binding.
 */
package org.sytavik.wbpalmstar.uex11818.ui.game.live.bet

import com.fuzh.vnsx3.vnsxv3.databinding.BottomBetBinding

suspend fun reloadBetData(fragment: BottomBetFragment, bet: BottomBetBinding) {
    BottomBetFragment.loadBetData(fragment, bet)
}
