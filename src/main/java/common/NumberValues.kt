package common

/** A number, or text holding one, as a Double; null when it is neither. */
fun Any?.toDoubleValueSafe(): Double? = when (this) {
    is Number -> toDouble()
    is String -> trim().toDoubleOrNull()
    else -> null
}
