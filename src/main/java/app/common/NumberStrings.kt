package app.common

/** Amounts typed or sent as text: separators taken out, and whether there is a value at all. */
object NumberStrings {

    /** The text without thousands separators and blanks; null stays null. */
    fun normalize(text: String?): String? = text?.replace(",", "")?.trim()

    /** As [normalize], with an empty or non-numeric text read as "0". */
    fun normalizeNumber(text: String?): String =
        normalize(text)?.takeIf { it.toDoubleOrNull() != null } ?: "0"

    fun hasValue(text: String?): Boolean = !text.isNullOrBlank()
}

fun String?.cleanAmount(): String = NumberStrings.normalize(this) ?: ""

fun String?.hasContent(): Boolean = NumberStrings.hasValue(this)
