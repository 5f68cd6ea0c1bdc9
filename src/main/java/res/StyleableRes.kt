/*
 * Exposes the RoundCornerLinearLayout styleable array and the index of each of its attributes
 * within that array. The view uses them to read its XML attributes from the obtained attribute
 * set.
 */
package res

import com.fuzh.vnsx3.vnsxv3.R

/**
 * Styleable ids of RoundCornerLinearLayout.
 */
object StyleableRes {
    @JvmField val RoundCornerLinearLayout: IntArray = R.styleable.RoundCornerLinearLayout
    /**
     * Each index below is a position in that array. It is only valid with a TypedArray obtained
     * from RoundCornerLinearLayout.
     */
    const val RoundCornerLinearLayout_gradientOrientation = R.styleable.RoundCornerLinearLayout_gradientOrientation
    const val RoundCornerLinearLayout_startColor = R.styleable.RoundCornerLinearLayout_startColor
    const val RoundCornerLinearLayout_endColor = R.styleable.RoundCornerLinearLayout_endColor
    const val RoundCornerLinearLayout_solidColor = R.styleable.RoundCornerLinearLayout_solidColor
    const val RoundCornerLinearLayout_strokeWidth = R.styleable.RoundCornerLinearLayout_strokeWidth
    const val RoundCornerLinearLayout_strokeColor = R.styleable.RoundCornerLinearLayout_strokeColor
    const val RoundCornerLinearLayout_topLeftRadius = R.styleable.RoundCornerLinearLayout_topLeftRadius
    const val RoundCornerLinearLayout_topRightRadius = R.styleable.RoundCornerLinearLayout_topRightRadius
    const val RoundCornerLinearLayout_bottomLeftRadius = R.styleable.RoundCornerLinearLayout_bottomLeftRadius
    const val RoundCornerLinearLayout_bottomRightRadius = R.styleable.RoundCornerLinearLayout_bottomRightRadius
    const val RoundCornerLinearLayout_uncheckedBackground = R.styleable.RoundCornerLinearLayout_uncheckedBackground
    const val RoundCornerLinearLayout_checkedBackground = R.styleable.RoundCornerLinearLayout_checkedBackground
}
