package app.common

import android.content.res.Configuration
import app.appearance.ThemeManager

/** Facts about the device the app runs on. */
object DeviceUtils {

    /** A large screen (600dp and wider), as Android's resource qualifiers count it. */
    fun isTablet(): Boolean =
        (ThemeManager.context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >=
                Configuration.SCREENLAYOUT_SIZE_LARGE
}
