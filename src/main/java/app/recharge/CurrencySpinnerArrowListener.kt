/*
 * Turns the currency arrow icon along with the spinner popup. Opening calls ArrowAnimator with
 * false and closing calls it with true, so each open or close switches the arrow between its two
 * states.
 */
package app.recharge

import android.widget.Spinner
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.LimitPopupHeightSpinner
import app.animation.ArrowAnimator
import app.databinding.FragmentOnChainDepositBinding

class CurrencySpinnerArrowListener(
    private val binding: FragmentOnChainDepositBinding
) : LimitPopupHeightSpinner.SpinnerEventsListener {

    override fun onSpinnerOpened(spinner: Spinner) {
        ArrowAnimator.animateArrow(binding.ivSpSelectCurrencyArrow, false)
    }

    override fun onSpinnerClosed(spinner: Spinner) {
        ArrowAnimator.animateArrow(binding.ivSpSelectCurrencyArrow, true)
    }
}
