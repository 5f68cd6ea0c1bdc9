/*
 * Runs a fixed 30-second countdown that shows the seconds left on the negative profit tag, ticking
 * each second. When it finishes, the corner button is shown, the tag is hidden, and the activity's
 * secondaryTimer is cancelled and set to null.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.normal.promotion.activity.relief_fund

import android.os.CountDownTimer
import android.view.View
import com.fuzh.vnsx3.vnsxv3.databinding.ReliefFundBinding

class RefreshCountDownTimer(
    private val binding: ReliefFundBinding,
    private val activity: DranoDorActivity,
) : CountDownTimer(30000, 1000) {

    override fun onTick(millisUntilFinished: Long) {
        // Adds one second so 29999 ms shows 30s and the final tick shows 1s, not 0s.
        binding.tvNowNegativeProfitTag.text = (millisUntilFinished / 1000 + 1).toString() + "s"
    }

    override fun onFinish() {
        binding.vCornerButton.visibility = View.VISIBLE
        binding.tvNowNegativeProfitTag.visibility = View.GONE
        activity.secondaryTimer?.cancel()
        activity.secondaryTimer = null
    }
}
