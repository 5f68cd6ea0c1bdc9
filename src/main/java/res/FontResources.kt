package res

import com.fuzh.vnsx3.vnsxv3.R

/**
 * Font resource ids. Its field names are also read as the list of bundled fonts.
 */
object FontResources {
    const val app_font = R.font.app_font
    const val appFont = R.font.app_font
    const val DEFAULT = R.font.app_font
    const val defaultFont = R.font.app_font
    const val primary = R.font.ph_font
    const val ph_font = R.font.ph_font
    const val MEDIUM = R.font.app_font_bold
    const val SemiBold = R.font.app_font_bold
}
