package vip

import com.fuzh.vnsx3.vnsxv3.R

/** Hands the badge of this VIP level (gray, bronze, silver or gold) to apply. */
inline fun Int.setVipIcon(apply: (iconRes: Int) -> Unit) {
    bindVipLevelStyle(toLong()) { badge, _, _ -> apply(badge) }
}

/**
 * Hands the claim button's look for an award status to apply: 1 claimable, 2 claimed, anything
 * else not claimable (dimmed).
 */
inline fun Int.setButtonState(apply: (textId: Int, bgId: Int, textColor: Int, alpha: Float) -> Unit) {
    when (this) {
        1 -> apply(R.string.vip_award_claim, R.drawable.vip_award_btn_claim, R.color.vip_award_claim_text, 1f)
        2 -> apply(R.string.vip_award_claimed, R.drawable.vip_award_btn_done, R.color.vip_award_done_text, 1f)
        else -> apply(R.string.vip_award_unavailable, R.drawable.vip_award_btn_done, R.color.vip_award_done_text, 0.5f)
    }
}
