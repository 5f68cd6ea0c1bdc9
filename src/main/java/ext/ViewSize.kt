package ext

import android.view.View
import android.view.ViewGroup

/**
 * Sets the layout size of the view in px. A null value keeps the current width or height; the
 * layout params are created when the view has none yet.
 */
fun View.setSize(width: Int? = null, height: Int? = null) {
    val params = layoutParams ?: ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
    )
    width?.let { params.width = it }
    height?.let { params.height = it }
    layoutParams = params
}

@JvmName("setSizeOf")
fun setSize(view: View, width: Int? = null, height: Int? = null) = view.setSize(width, height)

/** Same as [setSize]; used where a size is changed after the first layout. */
fun View.updateSize(width: Int? = null, height: Int? = null) = setSize(width, height)

fun View.setHeight(height: Int) = setSize(height = height)

/**
 * Sets the margins of the view in px. A null value keeps the current margin. [start] and [end]
 * follow the layout direction; [left] and [right] do not. Views whose layout params carry no
 * margins are left as they are.
 */
fun View.setMargins(
    left: Int? = null,
    top: Int? = null,
    right: Int? = null,
    bottom: Int? = null,
    start: Int? = null,
    end: Int? = null
) {
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    left?.let { params.leftMargin = it }
    top?.let { params.topMargin = it }
    right?.let { params.rightMargin = it }
    bottom?.let { params.bottomMargin = it }
    start?.let { params.marginStart = it }
    end?.let { params.marginEnd = it }
    layoutParams = params
}

@JvmName("setMarginsOf")
fun setMargins(
    view: View,
    left: Int? = null,
    top: Int? = null,
    right: Int? = null,
    bottom: Int? = null,
    start: Int? = null,
    end: Int? = null
) = view.setMargins(left, top, right, bottom, start, end)

/** Same as [setMargins]; used where margins are changed after the first layout. */
fun View.updateMargins(
    left: Int? = null,
    top: Int? = null,
    right: Int? = null,
    bottom: Int? = null,
    start: Int? = null,
    end: Int? = null
) = setMargins(left, top, right, bottom, start, end)
