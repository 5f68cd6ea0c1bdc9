package app.garrelin

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/** Shows one content view at a time (the free spins page's fold): show(view), hide(), isShowing(view). */
class PanelController @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private var shown: View? = null

    fun isShowing(view: View): Boolean = shown === view && view.visibility == View.VISIBLE

    fun show(view: View) {
        if (shown !== view) shown?.visibility = View.GONE
        view.visibility = View.VISIBLE
        shown = view
    }

    fun hide() {
        shown?.visibility = View.GONE
        shown = null
    }
}
