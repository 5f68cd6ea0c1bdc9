package app.base

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.Window
import android.widget.FrameLayout
import android.widget.ProgressBar

/**
 * The screen's loading indicator: a progress spinner over the screen that blocks touches while
 * shown. Showing it twice keeps one spinner; hiding it when it is not shown does nothing.
 */
class LoadingController(private val activity: Activity) {

    private var dialog: Dialog? = null

    val isShowing: Boolean
        get() = dialog?.isShowing == true

    fun setShowing(showing: Boolean) {
        if (showing) show() else hide()
    }

    private fun show() {
        if (activity.isFinishing || isShowing) return
        val dialog = dialog ?: Dialog(activity).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(FrameLayout(activity).apply {
                addView(ProgressBar(activity), FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER
                ))
            })
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setCancelable(false)
        }.also { dialog = it }
        dialog.show()
    }

    private fun hide() {
        dialog?.takeIf { it.isShowing }?.dismiss()
    }
}
