package or

import display.DensityUtils
import display.density

/**
 * Scales a design size in dp by the screen density into the requested number type; whole-number
 * results between 0 and 1 px become 1.
 */
inline fun <reified T : Number> Number.dp(): T = this.density<T>()

/** The size in whole pixels for this many dp. */
val Int.dp: Int
    get() = this.density<Int>()

/** Sets a font weight (100..900) on the view's typeface; see [DensityUtils.setFontWeight]. */
@JvmName("setFontWeightOf")
fun setFontWeight(textView: android.widget.TextView, weight: Int) = DensityUtils.setFontWeight(textView, weight)

fun android.widget.TextView.setFontWeight(weight: Int) = DensityUtils.setFontWeight(this, weight)
