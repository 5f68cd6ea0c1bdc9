package app.animation

import android.view.View

/** Turns a drop-down arrow: pointing down when [down], up otherwise. */
object ArrowAnimator {
    fun animateArrow(arrow: View, down: Boolean) {
        arrow.animate().rotation(if (down) 0f else 180f).setDuration(200).start()
    }
}
