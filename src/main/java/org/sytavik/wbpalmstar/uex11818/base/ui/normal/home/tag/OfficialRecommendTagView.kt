package org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.tag

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * The blinking "official recommend" tag on game tiles. All tags of a kind blink together: the
 * first tag of each kind (primary: recommended, secondary: hot) owns the shared animation, which
 * the home screen pauses while it is hidden.
 */
class OfficialRecommendTagView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    secondary: Boolean = false,
) : AppCompatTextView(context, attrs) {

    /** Pauses and resumes one shared blink animation. */
    class Controller(val animator: ValueAnimator) {
        fun pause() = animator.pause()
        fun resume() = animator.resume()
    }

    private val follow = ValueAnimator.AnimatorUpdateListener { alpha = it.animatedValue as Float }
    private val shared: ValueAnimator

    init {
        val controller = if (secondary) secondary_ else primary
        if (controller == null) {
            val animator = ValueAnimator.ofFloat(1f, 0.4f).apply {
                duration = 800
                repeatMode = ValueAnimator.REVERSE
                repeatCount = ValueAnimator.INFINITE
            }
            if (secondary) secondary_ = Controller(animator) else primary = Controller(animator)
            animator.start()
        }
        shared = (if (secondary) secondary_ else primary)!!.animator
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        shared.addUpdateListener(follow)
    }

    override fun onDetachedFromWindow() {
        shared.removeUpdateListener(follow)
        super.onDetachedFromWindow()
    }

    companion object {
        private var primary: Controller? = null
        private var secondary_: Controller? = null

        fun primaryController(): Controller? = primary

        fun secondaryController(): Controller? = secondary_
    }
}
