/*
 * Puts colour resource ids behind the names the screens use, as compile-time constants that can
 * stand wherever an R.color id is expected. Some names differ from their resource, for example
 * status_bar_bg points at vip_status_bar, so check this table before reusing a resource name.
 */
package app.res

import com.fuzh.vnsx3.vnsxv3.R

/**
 * Colour resource ids, under the names the screens call them.
 */
object ColorIds {
    /**
     * The start and end of one gradient: change them as a pair.
     */
    const val gradientStart = R.color.mission_gradient_start
    const val gradientEnd = R.color.mission_gradient_end
    const val countdownWarning = R.color.countdown_warning
    const val ph_title_night = R.color.ph_title_night
    const val status_bar_bg = R.color.vip_status_bar
    const val tab_text_selected = R.color.vip_tab_text_selected
    const val tab_text_normal = R.color.vip_tab_text_normal
    const val V0 = R.color.link_text
    const val dayDivider = R.color.third_game_divider_day
    const val dayBackground = R.color.third_game_bg_day
    const val nightTopBg = R.color.third_game_top_bg_night
    const val nightDivider = R.color.third_game_divider_night
    const val nightBackground = R.color.third_game_bg_night
    const val verified_color = R.color.verified_text
    const val unverified_color = R.color.unverified_text
    /**
     * Both names point at one colour, so editing that resource changes every caller of either
     * name.
     */
    const val dialog_background = R.color.dialog_window_background
    const val dialogWindowBackground = R.color.dialog_window_background
    const val PURPLE_START = R.color.product_purple_start
    const val PURPLE_END = R.color.product_purple_end
    const val ORANGE_START = R.color.product_orange_start
    const val ORANGE_END = R.color.product_orange_end
    const val resetAmount = R.color.spinner_text
    const val divider = R.color.list_divider
    const val payTypeTextNight = R.color.pay_type_text_night
    const val CARD_GRADIENT_START = R.color.mission_card_gradient_start
    const val CARD_GRADIENT_END = R.color.mission_card_gradient_end
}
