package org.sytavik.wbpalmstar.uex11818.base.ui.normal.thirdrebate

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout

/** The rebate trial's minute and second boxes; holds the running timer and stops it when replaced, removed or detached. */
class CountDownView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : ConstraintLayout(context, attrs) {

    private var timer: CountDownTimer? = null

    fun setTimer(timer: CountDownTimer) {
        this.timer?.cancel()
        this.timer = timer
    }

    fun removeTimer() {
        timer?.cancel()
        timer = null
    }

    override fun onDetachedFromWindow() {
        removeTimer()
        super.onDetachedFromWindow()
    }
}
