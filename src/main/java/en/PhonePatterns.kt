package en

/** Phone number formats: the Philippines (11 digits starting 09, or 10 starting 9) and the default (9–10 digits). */
object PhonePatterns {
    fun phRegex(): Regex = Regex("0?9\\d{9}")

    fun defaultRegex(): Regex = Regex("\\d{9,10}")
}
