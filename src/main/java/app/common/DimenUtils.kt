package app.common

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue

/** Screen sizes in px, read from the device's display metrics. */
object DimenUtils {

    /** The screen width in px; side menus and drawer panels take the whole width. */
    fun getScreenWidth(): Int = Resources.getSystem().displayMetrics.widthPixels

    /** [dp] in whole px; a size between 0 and 1 px becomes 1. */
    fun dp(dp: Int): Int {
        val px = dp * Resources.getSystem().displayMetrics.density
        return Math.round(if (px > 0f && px < 1f) 1f else px)
    }

    /** The same as [dp]. */
    fun dp2px(dp: Int): Int = dp(dp)

    fun dpToPx(dp: Float, context: Context): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)

    /** The height of the system status bar, or 0 when the system gives none. */
    fun statusBarHeight(): Int = systemDimen("status_bar_height") ?: 0

    /** The height of the system navigation bar at the bottom, or null when there is none. */
    fun bottomBarHeight(): Int? = systemDimen("navigation_bar_height")

    private fun systemDimen(name: String): Int? {
        val resources = Resources.getSystem()
        val id = resources.getIdentifier(name, "dimen", "android")
        return if (id != 0) resources.getDimensionPixelSize(id).takeIf { it > 0 } else null
    }
}
