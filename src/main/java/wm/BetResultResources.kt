/*
 * Maps the names the screens use onto drawable resource ids. Several names share one id, so the
 * same image can be reached under more than one name.
 */
package wm

import com.fuzh.vnsx3.vnsxv3.R

/**
 * Drawable resource ids, under the names the screens call them.
 */
object BetResultResources {
    const val placeholderGameEntrance = R.drawable.placeholder_game_entrance
    const val placeholderGameIcon = R.drawable.placeholder_game_icon
    const val iconMoreGames = R.drawable.ic_more_games
    const val ic_phone = R.drawable.ic_phone
    /**
     * ic_otp points to ic_verify_code, a resource whose name differs from the constant's.
     */
    const val ic_otp = R.drawable.ic_verify_code
    const val defaultAvatar = R.drawable.ic_default_avatar
    const val ic_toast_success = R.drawable.ic_toast_success
    /**
     * Same id as placeholderGameIcon.
     */
    const val icGamePlaceholder = R.drawable.placeholder_game_icon
    const val topInfoBackgroundDay = R.drawable.bg_top_info_day
    /**
     * The day and night search parts come in matching sets: u0 with v0 for the box background, t4
     * with u4 for the search icon, and r4 with s4 for the clear icon.
     */
    const val oa = R.drawable.bg_third_game_top
    const val u0 = R.drawable.bg_search_day
    const val t4 = R.drawable.ic_search_day
    const val r4 = R.drawable.ic_clear_day
    const val v0 = R.drawable.bg_search_night
    const val u4 = R.drawable.ic_search_night
    const val s4 = R.drawable.ic_clear_night
    const val L1 = R.drawable.ic_third_game_logo_default
    const val ic_vietnam_bet_memory_unchecked = R.drawable.ic_checkbox_unchecked
    const val ic_vietnam_bet_memory_checked = R.drawable.ic_checkbox_checked
    /**
     * memoryUnselected and memorySelected repeat the ids of the two ic_vietnam_bet_memory
     * constants above.
     */
    const val memoryUnselected = R.drawable.ic_checkbox_unchecked
    const val memorySelected = R.drawable.ic_checkbox_checked
    const val bg_vietnam_bet_button_disabled = R.drawable.bg_vietnam_bet_button_disabled
    const val ic_lhc_blue = R.drawable.ic_lhc_blue
    const val ic_lhc_green = R.drawable.ic_lhc_green
    const val ic_lhc_red = R.drawable.ic_lhc_red
    const val ic_xy28_normal = R.drawable.ic_xy28_normal
    const val ic_xy28_other = R.drawable.ic_xy28_other
    const val shape_corner5dp_selected = R.drawable.shape_corner5dp_selected
    const val shape_corner5dp_default = R.drawable.shape_corner5dp_default
    /**
     * Six gold images numbered 1 to 6, one resource each.
     */
    const val ic_ck3_gold1 = R.drawable.ic_ck3_gold1
    const val ic_ck3_gold2 = R.drawable.ic_ck3_gold2
    const val ic_ck3_gold3 = R.drawable.ic_ck3_gold3
    const val ic_ck3_gold4 = R.drawable.ic_ck3_gold4
    const val ic_ck3_gold5 = R.drawable.ic_ck3_gold5
    const val ic_ck3_gold6 = R.drawable.ic_ck3_gold6
    const val ic_lhc_red_normal = R.drawable.ic_lhc_red_normal
    const val ic_lhc_blue_normal = R.drawable.ic_lhc_blue_normal
    const val ic_lhc_green_normal = R.drawable.ic_lhc_green_normal
    /**
     * Ten images numbered 1 to 10; the number in each name matches its resource.
     */
    const val ic_pk10_1 = R.drawable.ic_pk10_1
    const val ic_pk10_2 = R.drawable.ic_pk10_2
    const val ic_pk10_3 = R.drawable.ic_pk10_3
    const val ic_pk10_4 = R.drawable.ic_pk10_4
    const val ic_pk10_5 = R.drawable.ic_pk10_5
    const val ic_pk10_6 = R.drawable.ic_pk10_6
    const val ic_pk10_7 = R.drawable.ic_pk10_7
    const val ic_pk10_8 = R.drawable.ic_pk10_8
    const val ic_pk10_9 = R.drawable.ic_pk10_9
    const val ic_pk10_10 = R.drawable.ic_pk10_10
    const val ic_account = R.drawable.ic_account
    const val ic_password = R.drawable.ic_password
    const val roulettePlaceholder = R.drawable.placeholder_roulette
    const val placeholderImage = R.drawable.placeholder_image
    /**
     * placeholder and placeholderImage are the same drawable.
     */
    const val placeholder = R.drawable.placeholder_image
}
