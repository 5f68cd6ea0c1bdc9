package org.sytavik.wbpalmstar.uex11818.base.model.data

/**
 * Day or night look of the app. [theme] is the lower-case name that resource names carry as a
 * suffix (e.g. "ic_nav_home_mini_day").
 */
enum class AppearanceStyle(val theme: String) {
    DAY("day"),
    NIGHT("night");

    companion object {
        /** Case-insensitive; an unknown or null name gives DAY. */
        fun fromName(name: String?): AppearanceStyle =
            values().firstOrNull { it.theme.equals(name, ignoreCase = true) } ?: DAY
    }
}
