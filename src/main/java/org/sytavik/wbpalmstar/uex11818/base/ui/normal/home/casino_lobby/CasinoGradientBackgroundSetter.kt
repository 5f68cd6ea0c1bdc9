/*
 * Builds a rectangular drawable with a left-to-right gradient from GoodRoadColors and rounded top
 * corners, then sets it as the view's background. A private extension converts dp to pixels by
 * screen density.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.casino_lobby

import android.graphics.drawable.GradientDrawable
import android.view.View
import display.DensityUtils
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import tt.GoodRoadColors

/**
 * 为好路区域设置渐变背景。
 */
internal class CasinoGradientBackgroundSetter(private val view: View) {

    operator fun invoke() {
        val drawable = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            // The array holds four x/y radius pairs for the top-left, top-right, bottom-right and
            // bottom-left corners, so only the top two corners are rounded by 6dp.
            cornerRadii = floatArrayOf(
                6f.dpToPx<Float>(), 6f.dpToPx<Float>(),
                6f.dpToPx<Float>(), 6f.dpToPx<Float>(),
                0f.dpToPx<Float>(), 0f.dpToPx<Float>(),
                0f.dpToPx<Float>(), 0f.dpToPx<Float>()
            )
            orientation = GradientDrawable.Orientation.LEFT_RIGHT
            colors = GoodRoadColors.gradientColors()
        }
        view.background = drawable
    }
}

/**
 * 按屏幕密度把 dp 换算为目标数值类型；整型时 (0, 1) 区间的值取 1。
 */
private inline fun <reified T : Number> Float.dpToPx(): T {
    val px = DensityUtils.density() * this
    return when (T::class) {
        Float::class -> px as T
        Double::class -> px.toDouble() as T
        // A positive value below one pixel, such as 0.3px, becomes 1 instead of rounding to 0.
        // Zero and negative values are rounded normally.
        Int::class -> (if (px > 0f && px < 1f) 1f else px).roundToInt() as T
        Long::class -> (if (px > 0f && px < 1f) 1f else px).roundToLong() as T
        else -> throw IllegalStateException("Type not supported")
    }
}
