package ss

import android.content.Context

/** The height of the system status bar in px, or 0 when the system gives none. */
fun Context.getStatusBarHeight(): Int {
    val id = resources.getIdentifier("status_bar_height", "dimen", "android")
    return if (id != 0) resources.getDimensionPixelSize(id) else 0
}

@JvmName("getStatusBarHeightOf")
fun getStatusBarHeight(context: Context): Int = context.getStatusBarHeight()
