package wm

import com.fuzh.vnsx3.vnsxv3.R

/**
 * Drawable resource id of the success toast background.
 */
object MessageResources {
    const val toast_success_bg = R.drawable.bg_toast_success
}
