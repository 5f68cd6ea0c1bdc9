package math

import kotlin.math.roundToInt
import kotlin.math.roundToLong

/**
 * Rounding helpers used for pixel sizes: the value is rounded half up, and NaN throws, as in
 * kotlin.math.
 */
object MathUtils {
    fun roundToInt(value: Float): Int = value.roundToInt()

    fun roundToInt(value: Double): Int = value.roundToInt()

    fun roundToLong(value: Float): Long = value.roundToLong()

    fun roundToLong(value: Double): Long = value.roundToLong()
}

/** The same helpers under the name that the game-result screens use. */
typealias NumberRounding = MathUtils
