package wm

import com.fuzh.vnsx3.vnsxv3.R

/**
 * Colour resource id of the member tab text.
 */
object ColorResources {
    const val tab_text_color = R.color.member_tab_text
}
