package extensions

/**
 * [value] with its whole part padded with leading zeros to [integerDigits] digits and, when
 * [grouping] is on, grouped in thousands: formatDigits("0.0", 12, true) is "000,000,000,000.0".
 */
fun formatDigits(value: String, integerDigits: Int, grouping: Boolean): String {
    val whole = value.substringBefore('.').padStart(integerDigits, '0')
    val fraction = value.substringAfter('.', "")
    val grouped = if (grouping) whole.reversed().chunked(3).joinToString(",").reversed() else whole
    return if (fraction.isEmpty()) grouped else "$grouped.$fraction"
}
