package resources

import com.fuzh.vnsx3.vnsxv3.R

/**
 * String resource ids of the badge labels.
 */
object AppStrings {
    const val labelWithCount = R.string.badge_label_with_count
    const val labelWithoutCount = R.string.badge_label_without_count
}
