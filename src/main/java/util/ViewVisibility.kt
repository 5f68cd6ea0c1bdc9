package util

import android.view.View

/** Shows the view; [visibility] is VISIBLE unless a caller passes another one. */
fun View.show(visibility: Int = View.VISIBLE) {
    this.visibility = visibility
}
