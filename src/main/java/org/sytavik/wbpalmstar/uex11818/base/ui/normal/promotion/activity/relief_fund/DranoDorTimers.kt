package org.sytavik.wbpalmstar.uex11818.base.ui.normal.promotion.activity.relief_fund

import android.os.CountDownTimer
import android.view.View
import databinding.ReliefFundBinding

/** The time left in the relief fund's period, as hours, minutes and seconds (each two digits). */
class DranoDorCountdownTimer(
    private val binding: ReliefFundBinding,
    private val activity: DranoDorActivity,
    millisInFuture: Long,
) : CountDownTimer(millisInFuture, 1000) {

    override fun onTick(millisUntilFinished: Long) {
        val seconds = millisUntilFinished / 1000
        binding.tvHour.text = String.format("%02d", seconds / 3600)
        binding.tvMinute.text = String.format("%02d", seconds % 3600 / 60)
        binding.tvSecond.text = String.format("%02d", seconds % 60)
    }

    override fun onFinish() {
        activity.countdownTimer?.cancel()
        activity.countdownTimer = null
    }
}

/** The 30-second wait after a profit refresh; the refresh button comes back when it ends. */
class RefreshCountDownTimer(
    private val binding: ReliefFundBinding,
    private val activity: DranoDorActivity,
) : CountDownTimer(30000, 1000) {

    override fun onTick(millisUntilFinished: Long) {
        binding.tvNowNegativeProfitTag.text = "${millisUntilFinished / 1000 + 1}s"
    }

    override fun onFinish() {
        binding.vCornerButton.visibility = View.VISIBLE
        binding.tvNowNegativeProfitTag.visibility = View.GONE
        activity.secondaryTimer?.cancel()
        activity.secondaryTimer = null
    }
}
