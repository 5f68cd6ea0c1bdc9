/*
 * Collects the drawable ids of the bet chips, the claim buttons' backgrounds and the success toast
 * icon under one object, so callers refer to them without the app's R class.
 */
package app.home3

import com.fuzh.vnsx3.vnsxv3.R

/**
 * Drawable resource ids of the bet chips, claim buttons and toast icon.
 */
object DrawableRes {
    const val ic_chip_1 = R.drawable.ic_chip_1
    const val ic_chip_10 = R.drawable.ic_chip_10
    const val ic_chip_100 = R.drawable.ic_chip_100
    const val ic_chip_500 = R.drawable.ic_chip_500
    const val ic_chip_1000 = R.drawable.ic_chip_1000
    const val ic_chip_5000 = R.drawable.ic_chip_5000
    const val ic_chip_1w = R.drawable.ic_chip_1w
    const val ic_chip_5w = R.drawable.ic_chip_5w
    const val ic_chip_en_1 = R.drawable.ic_chip_en_1
    const val ic_chip_en_3 = R.drawable.ic_chip_en_3
    const val ic_chip_en_5 = R.drawable.ic_chip_en_5
    const val ic_chip_en_10 = R.drawable.ic_chip_en_10
    /**
     * Claim button backgrounds for its three states: pending, inactive and active.
     */
    const val bg_action_pending = R.drawable.bg_action_pending
    const val bg_action_inactive = R.drawable.bg_action_inactive
    const val bg_action_active = R.drawable.bg_action_active
    const val toastIcon = R.drawable.ic_toast_success
}
