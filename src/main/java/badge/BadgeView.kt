package badge

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import resources.AppStrings
import display.DensityUtils
import math.MathUtils
abstract class BadgeView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
  abstract fun setCount(count: Int?)

  /**
   * Only whether a count is shown affects the label.
   */
  fun getLabelText(hasCount: Boolean): String {
    return if (hasCount) context.getString(AppStrings.labelWithCount)
    else context.getString(AppStrings.labelWithoutCount)
  }
}

/** Converts a dp value to pixels. */
internal fun dpToPx(value: Float): Float = value * DensityUtils.density()

/** Converts a dp value to whole pixels; positive values below one pixel become one pixel. */
internal fun dpToPxSize(value: Float): Int {
  // Example: 0.5 dp at density 0.75 is 0.375 px, kept as 1 rather than rounding to 0.
  val px = value * DensityUtils.density()
  return MathUtils.roundToInt(if (px > 0f && px < 1f) 1f else px)
}
