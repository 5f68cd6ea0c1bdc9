package app.common

/** The amount text with its thousands separators taken out ("1,000.5" → "1000.5"). */
fun String.removeMoneyFormat(): String = replace(",", "").trim()

/** Drops the zeros after the decimal point that add nothing ("1,000.50" → "1,000.5", "100.00" → "100"). */
fun String.removeTrailingZeros(): String =
    if (contains('.')) trimEnd('0').trimEnd('.') else this

/** The amount with thousands separators and two decimals ("1000" → "1,000.00"). */
fun Number.toMoneyFormat(): String = java.lang.String.format(java.util.Locale.US, "%,.2f", toDouble())
