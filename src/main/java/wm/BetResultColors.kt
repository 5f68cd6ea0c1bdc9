/*
 * Maps the names the screens use onto colour resource ids. Each constant is a plain alias of one
 * R.color entry.
 */
package wm

import com.fuzh.vnsx3.vnsxv3.R

/**
 * Colour resource ids, under the names the screens call them.
 */
object BetResultColors {
    const val depositBackground = R.color.deposit_background
    const val statusBar = R.color.vip_status_bar
    const val tabTextSelected = R.color.vip_tab_text_selected
    const val tabTextNormal = R.color.vip_tab_text_normal
    const val vipDetailStatusBar = R.color.vip_detail_status_bar
    const val guest_gradient_start = R.color.guest_gradient_start
    const val guest_gradient_end = R.color.guest_gradient_end
    const val highlight = R.color.agent_highlight
    /**
     * backgroundDay and e1 hold the same id, as do backgroundNight and f1. Each is its own
     * constant, so pointing one elsewhere leaves the other unchanged.
     */
    const val backgroundDay = R.color.third_game_bg_day
    const val topInfoBackgroundNight = R.color.third_game_top_bg_night
    const val backgroundNight = R.color.third_game_bg_night
    /**
     * The day entries (e1, z1) and night entries (f1, A1) come in pairs of a background and an
     * empty text colour.
     */
    const val i1 = R.color.third_game_top_bg_ph
    const val e1 = R.color.third_game_bg_day
    const val z1 = R.color.third_game_empty_text_day
    const val f1 = R.color.third_game_bg_night
    const val A1 = R.color.third_game_empty_text_night
    const val vietnam_bet_text_disabled = R.color.vietnam_bet_text_disabled
    const val vietnam_bet_text_enabled = R.color.vietnam_bet_text_enabled
    const val ball_blue_text = R.color.ball_blue_text
    const val ball_green_text = R.color.ball_green_text
    const val ball_red_text = R.color.ball_red_text
    const val ball_other_text = R.color.ball_other_text
    const val bet_result_default_text = R.color.bet_result_default_text
    const val orange_skin_secondary_text = R.color.orange_skin_secondary_text
    const val bet_result_small_text = R.color.bet_result_small_text
    const val bet_result_neutral_text = R.color.bet_result_neutral_text
    const val bet_result_even_text = R.color.bet_result_even_text
    const val tab_color = R.color.member_tab_color
}
