package ext

import android.view.View
import android.view.ViewGroup

/** Sets the view's layout height in pixels. */
fun View.applyHeight(height: Int) {
    layoutParams = layoutParams?.also { it.height = height } ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
}

/** Sets the view's layout width and height in pixels. */
fun View.applySize(width: Int, height: Int) {
    layoutParams = layoutParams?.also { it.width = width; it.height = height } ?: ViewGroup.LayoutParams(width, height)
}

/** Sets the given margins (pixels); null keeps a side as it is. */
fun View.applyMargins(left: Int? = null, top: Int? = null, right: Int? = null, bottom: Int? = null) {
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    params.setMargins(left ?: params.leftMargin, top ?: params.topMargin, right ?: params.rightMargin, bottom ?: params.bottomMargin)
    layoutParams = params
}
