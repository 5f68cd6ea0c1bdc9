package ss

/** The number, or 0 when there is none. */
fun Float?.orZero(): Float = this ?: 0f
