package wm

import com.fuzh.vnsx3.vnsxv3.R

/**
 * Colour resource ids of the toolbar and tab texts.
 */
object AppColors {
    const val loginText = R.color.toolbar_login_text
    const val registerText = R.color.toolbar_register_text
    const val tabTextSelected = R.color.roulette_tab_text_selected
    const val tabTextUnselected = R.color.roulette_tab_text_unselected
    const val tabBackgroundUnselected = R.color.roulette_tab_bg_unselected
}
