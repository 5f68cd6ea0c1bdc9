package display

import kotlin.math.roundToInt
import kotlin.math.roundToLong

/** Pixels per dp of the device screen. */
fun density(): Float = DensityUtils.density()

/** Pixels per dp of the device screen. */
val density: Float
    get() = DensityUtils.density()

/** Pixels per dp of the device screen. */
fun screenDensity(): Float = DensityUtils.density()

/**
 * Scales a design size in dp by the screen density into the requested number type. Whole-number
 * results between 0 and 1 px become 1, so a tiny non-zero size never rounds to 0; negative sizes
 * are not clamped (-8 at density 3 gives -24).
 */
inline fun <reified T : Number> Number.density(): T {
    val value = toFloat() * DensityUtils.density()
    return when (T::class) {
        Float::class -> value as T
        Double::class -> value.toDouble() as T
        Int::class -> (if (value > 0f && value < 1f) 1f else value).roundToInt() as T
        Long::class -> (if (value > 0f && value < 1f) 1f else value).roundToLong() as T
        else -> throw IllegalStateException("Type not supported")
    }
}
