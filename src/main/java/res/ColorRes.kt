/*
 * Gives colour resource ids the names the screens call them. Each constant is an id, not a colour
 * value, so it must be resolved through resources before drawing.
 */
package res

import com.fuzh.vnsx3.vnsxv3.R

/**
 * Colour resource ids, under the names the screens call them.
 */
object ColorRes {
    const val negative_profit_empty = R.color.negative_profit_empty
    const val action_text_inactive = R.color.action_text_inactive
    const val action_text_active = R.color.action_text_active
    const val negative_profit = R.color.negative_profit
    const val COLOR_58432E = R.color.color_58432e
    const val COLOR_FCEDDC = R.color.color_fceddc
    const val homeBackground = R.color.home_background
    const val toastBackground = R.color.toast_background
    const val fallbackColor = R.color.tab_text_fallback
}
