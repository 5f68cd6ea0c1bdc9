package res

import com.fuzh.vnsx3.vnsxv3.R

/**
 * Drawable resource id of the toast icon.
 */
object DrawableIds {
    const val toastIcon = R.drawable.ic_toast_success
}
