package vip

import com.fuzh.vnsx3.vnsxv3.R

/**
 * Hands the badge background, level text colour and level background of a VIP level to apply:
 * level 0 is gray, 1–3 bronze, 4–6 silver, 7 and above gold.
 */
inline fun bindVipLevelStyle(vipLevel: Long, apply: (badgeBackgroundRes: Int, levelTextColorRes: Int, levelBackgroundRes: Int) -> Unit) {
    when {
        vipLevel <= 0L -> apply(R.drawable.vip_badge_gray, R.color.vip_level_text_gray, R.drawable.vip_level_bg_gray)
        vipLevel <= 3L -> apply(R.drawable.vip_badge_bronze, R.color.vip_level_text_bronze, R.drawable.vip_level_bg_bronze)
        vipLevel <= 6L -> apply(R.drawable.vip_badge_silver, R.color.vip_level_text_silver, R.drawable.vip_level_bg_silver)
        else -> apply(R.drawable.vip_badge_gold, R.color.vip_level_text_gold, R.drawable.vip_level_bg_gold)
    }
}
