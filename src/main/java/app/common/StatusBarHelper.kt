package app.common

import android.content.Context
import ss.getStatusBarHeight

/** Bounds that keep floating views clear of the system bars. */
object StatusBarHelper {

    /** The highest a floating view may go: just below the status bar. */
    fun getTopBounds(context: Context): Int = context.getStatusBarHeight()

    /** The status bar's height in pixels. */
    fun getStatusBarHeight(context: Context): Int = context.getStatusBarHeight()
}
