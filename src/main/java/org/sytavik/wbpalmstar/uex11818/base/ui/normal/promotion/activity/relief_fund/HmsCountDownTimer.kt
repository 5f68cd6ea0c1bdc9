/*
 * Counts down from millisInFuture in one-second ticks and shows the time left as hours, minutes
 * and seconds in three text views of the relief fund binding. When the timer finishes, it cancels
 * the activity's countdownTimer and sets it to null.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.normal.promotion.activity.relief_fund

import android.os.CountDownTimer
import com.fuzh.vnsx3.vnsxv3.databinding.ReliefFundBinding

class HmsCountDownTimer(
    private val binding: ReliefFundBinding,
    private val activity: DranoDorActivity,
    millisInFuture: Long,
) : CountDownTimer(millisInFuture, 1000) {

    override fun onTick(millisUntilFinished: Long) {
        // Truncated to whole seconds; e.g. 3725999 ms gives 3725 s, shown as 01:02:05.
        var countdownSeconds = millisUntilFinished / 1000
        var hour = 0L
        var minute = 0L
        var second = 0L
        // The guards only skip divisions that would give zero; e.g. 59 s leaves hour and minute at
        // 0 and second at 59.
        if (countdownSeconds >= 3600) {
            hour = countdownSeconds / 3600
            countdownSeconds -= (3600 * hour)
        }
        if (countdownSeconds >= 60) {
            minute = countdownSeconds / 60
            countdownSeconds -= (60 * minute)
        }
        second = countdownSeconds
        // Each field is zero-padded to two digits; hours past 99 widen the label.
        binding.tvHour.text = String.format("%02d", hour)
        binding.tvMinute.text = String.format("%02d", minute)
        binding.tvSecond.text = String.format("%02d", second)
    }

    /**
     * Runs after the last tick, so the labels keep whatever onTick last wrote.
     */
    override fun onFinish() {
        activity.countdownTimer?.cancel()
        activity.countdownTimer = null
    }
}
