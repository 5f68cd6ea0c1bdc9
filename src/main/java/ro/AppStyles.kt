package ro

import com.fuzh.vnsx3.vnsxv3.R

/**
 * Style resource ids.
 */
object AppStyles {
    const val infoTextAppearance = R.style.InfoTextAppearance
}
