package app.common

import java.math.BigDecimal

/** Money text the server sends. */
object MoneyFormatUtils {
    /** The amount in text ("1,000.5"); zero when it holds none. */
    fun parseAmount(text: String?): BigDecimal = text?.replace(",", "")?.trim()?.toBigDecimalOrNull() ?: BigDecimal.ZERO
}
