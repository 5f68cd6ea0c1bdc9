package app.text

import android.view.View
import android.widget.TextView

/** Small text and padding settings the mission cards make. */
object ViewStyleUtils {

    /** [lines] lines at most; 0 lifts the limit. */
    fun setMaxLines(textView: TextView, lines: Int) {
        textView.maxLines = if (lines <= 0) Int.MAX_VALUE else lines
    }

    fun setPadding(view: View, left: Int, top: Int, right: Int, bottom: Int) {
        view.setPadding(left, top, right, bottom)
    }
}
