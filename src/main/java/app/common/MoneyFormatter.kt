package app.common

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * Formats amounts, points and counts for display: at most [scale] decimals, rounded with
 * [roundingMode], trailing zeros dropped, and thousands separators when [grouping] is on
 * (1234.5 gives "1,234.5"; 0.129 with scale 2 gives "0.13"). A number held in a String is read
 * as a number; null gives "0"; text that is no number is returned as it is.
 */
object MoneyFormatter {
    fun format(
        amount: Any?,
        scale: Int = 2,
        grouping: Boolean = true,
        roundingMode: RoundingMode = RoundingMode.HALF_UP,
    ): String {
        if (amount == null) return "0"
        val number: BigDecimal = if (amount is BigDecimal) amount else
            amount.toString().trim().replace(",", "").toBigDecimalOrNull() ?: return amount.toString()
        val format = DecimalFormat("#,##0.##", DecimalFormatSymbols(Locale.US))
        format.isGroupingUsed = grouping
        format.minimumFractionDigits = 0
        format.maximumFractionDigits = scale.coerceAtLeast(0)
        format.roundingMode = roundingMode
        return format.format(number)
    }
}

fun Any?.formatAmount(
    scale: Int = 2,
    grouping: Boolean = true,
    roundingMode: RoundingMode = RoundingMode.HALF_UP,
): String = MoneyFormatter.format(this, scale, grouping, roundingMode)

fun Any?.formatMoney(
    scale: Int = 2,
    grouping: Boolean = true,
    roundingMode: RoundingMode = RoundingMode.HALF_UP,
): String = MoneyFormatter.format(this, scale, grouping, roundingMode)

fun Any?.formatNumber(
    scale: Int = 2,
    grouping: Boolean = true,
    roundingMode: RoundingMode = RoundingMode.HALF_UP,
): String = MoneyFormatter.format(this, scale, grouping, roundingMode)

fun formatNumber(value: Any?, scale: Int = 2): String = MoneyFormatter.format(value, scale)

fun Any?.format(
    scale: Int = 2,
    grouping: Boolean = true,
    roundingMode: RoundingMode = RoundingMode.HALF_UP,
): String = MoneyFormatter.format(this, scale, grouping, roundingMode)
