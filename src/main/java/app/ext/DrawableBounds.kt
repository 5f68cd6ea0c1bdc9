package app.ext

import android.widget.TextView

/** Scales the text's compound drawables to [height] px, each keeping its shape. */
fun TextView.setDrawableBounds(height: Int) {
    val drawables = compoundDrawablesRelative.map { drawable ->
        drawable?.apply {
            val ratio = if (intrinsicHeight > 0) intrinsicWidth.toFloat() / intrinsicHeight else 1f
            setBounds(0, 0, (height * ratio).toInt(), height)
        }
    }
    setCompoundDrawablesRelative(drawables[0], drawables[1], drawables[2], drawables[3])
}
