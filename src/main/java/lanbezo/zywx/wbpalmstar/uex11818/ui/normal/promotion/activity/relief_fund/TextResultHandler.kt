/*
 * Writes an amount string into tvAmount without digit grouping.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.promotion.activity.relief_fund

import com.fuzh.vnsx3.vnsxv3.databinding.ReliefFundBinding
import app.common.formatNumber
internal class TextResultHandler(
    private val binding: ReliefFundBinding,
) {
    suspend fun String.invokeWithText() {
        // Only negative values are shown, with the sign removed: "-12.5" passes "12.5" to
        // formatNumber, while "3" gives "0". Non-numeric text throws NumberFormatException.
        binding.tvAmount.text = (if (toDouble() < 0) "${toDouble() * -1}" else "0").formatNumber(
            grouping = false,
        )
    }
}
