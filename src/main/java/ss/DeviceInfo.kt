package ss

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue

/**
 * Sizes of the device's screen. The side drawers of the screens are as wide as the screen.
 */
object DeviceInfo {
    /** Width of the screen in pixels, in the current orientation. */
    fun getScreenWidth(): Int = Resources.getSystem().displayMetrics.widthPixels

    /** [dp] in pixels for the density of [context], rounded to whole pixels. */
    fun dpToPx(dp: Int, context: Context): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics)
            .let { Math.round(it).toFloat() }
}
