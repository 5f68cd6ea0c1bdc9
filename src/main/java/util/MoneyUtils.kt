package util

import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/** Whole money amounts as the chase page shows and reads them ("1,000"). */
object MoneyUtils {
    /** The amount with thousands separators; a blank or non-numeric value gives "0". */
    fun formatMoney(value: Any?): String {
        val number = value?.toString()?.replace(",", "")?.toBigDecimalOrNull() ?: BigDecimal.ZERO
        return DecimalFormat("#,##0.##", DecimalFormatSymbols(Locale.US)).format(number)
    }

    /** The amount without separators. */
    fun formatPlain(value: Number): String = value.toString().toBigDecimalOrNull()?.stripTrailingZeros()?.toPlainString() ?: "0"

    /** Typed text without its separators ("1,000" gives "1000"; blank gives "0"). */
    fun noCommaMoneyFormat(text: String): String = text.replace(",", "").trim().ifBlank { "0" }
}
