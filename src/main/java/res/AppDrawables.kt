/*
 * Gives drawable resource ids the names the screens use. Several names are aliases of one
 * drawable, so swapping the resource behind one alias changes every screen that uses any of them.
 */
package res

import com.fuzh.vnsx3.vnsxv3.R

/**
 * Drawable resource ids, under the names the screens call them.
 */
object AppDrawables {
    /**
     * bg_deposit_promotion_table and depositPromotionBackground resolve to the same drawable.
     */
    const val bg_deposit_promotion_table = R.drawable.bg_deposit_promotion
    const val depositPromotionBackground = R.drawable.bg_deposit_promotion
    const val promotionImagePlaceholder = R.drawable.placeholder_image
    const val checkMarkIcon = R.drawable.ic_checkbox_checked
    const val checkboxIcon = R.drawable.ic_checkbox_unchecked
    const val topInfoBg = R.drawable.bg_top_info_day
    /**
     * successIcon and SUCCESS_ICON hold one id, and DrawableIds.toastIcon points at this same
     * drawable.
     */
    const val successIcon = R.drawable.ic_toast_success
    const val SUCCESS_ICON = R.drawable.ic_toast_success
    const val bgTabSelected = R.drawable.bg_tab_selected
    const val verifyIcon = R.drawable.ic_verify_code
    const val ARROW_ICON = R.drawable.ic_arrow_right
    const val HIDDEN_ICON = R.drawable.ic_eye_closed
    const val VISIBLE_ICON = R.drawable.ic_eye_open
    const val agentInfoCheckIcon = R.drawable.ic_agent_check
    const val agentInfoTipIcon = R.drawable.ic_agent_tip
    /**
     * PLACEHOLDER, productPlaceholder, ic_image_placeholder and promotionImagePlaceholder all
     * resolve to placeholder_image.
     */
    const val PLACEHOLDER = R.drawable.placeholder_image
    const val productPlaceholder = R.drawable.placeholder_image
    const val ic_image_placeholder = R.drawable.placeholder_image
    const val game_icon_placeholder = R.drawable.placeholder_game_icon
    const val banner_placeholder = R.drawable.placeholder_banner
    const val banner_error = R.drawable.placeholder_banner_error
    const val copyToastIcon = R.drawable.ic_toast_copy
}
