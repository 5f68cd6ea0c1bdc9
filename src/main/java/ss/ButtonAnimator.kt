package ss

import android.view.View

/** The press effect of buttons: the view shrinks a little and springs back. */
object ButtonAnimator {

    fun animateClick(view: View?, duration: Long = 200L) {
        view ?: return
        view.animate().cancel()
        view.animate()
            .scaleX(0.9f)
            .scaleY(0.9f)
            .setDuration(duration / 2)
            .withEndAction {
                view.animate().scaleX(1f).scaleY(1f).setDuration(duration / 2).start()
            }
            .start()
    }
}

/** [ButtonAnimator.animateClick] on this view. */
fun View.animateClick() = ButtonAnimator.animateClick(this)
