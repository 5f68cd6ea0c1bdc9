/*
 * Styles a view and its login text from the fragment's theme config. When toolbar.login lists
 * colors, run() builds a rounded GradientDrawable (a gradient or a solid fill, with an optional
 * stroke) and sets it as the view's background. It then sets the login text color, except that the
 * "vnbk" theme always gets white text and a visible ivLoginBg.
 */
package app.home4

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import math.MathUtils
import display.DensityUtils
import app.appearance.ThemeManager
import res.ColorRes
import sx.HomeMenuViews

class LoginBgUpdater(
    private val view: View,
    private val fragment: HomeToolbarFragment,
    private val menuViews: HomeMenuViews
) : Runnable {

    override fun run() {
        // 设置view的背景图
        HomeToolbarFragment.themeConfigOf(fragment)?.toolbar?.login?.run {
            // With no colors listed, nothing in this block runs and the view keeps whatever
            // background it already had.
            if (!solidColorGradient.isNullOrEmpty()) {

                val backGroundGradient = GradientDrawable()
                backGroundGradient.shape = GradientDrawable.RECTANGLE
                // The radius is 30 scaled by display density, e.g. 60 px at density 2.0.
                backGroundGradient.cornerRadius =  30 * DensityUtils.density()
                backGroundGradient.orientation =
                    HomeToolbarFragment.themeConfigOf(fragment)
                        ?.toolbar?.login?.gradientAngle ?: GradientDrawable.Orientation.TOP_BOTTOM
                // Elvis binds tighter than >, so this reads (size ?: 0) > 1: two or more colors
                // become a gradient along the orientation, and exactly one is drawn as a solid
                // fill.
                if (
                    HomeToolbarFragment.themeConfigOf(fragment)?.toolbar?.login?.solidColorGradient?.size
                        ?: 0 > 1
                ) {
                    backGroundGradient.colors =
                        HomeToolbarFragment.themeConfigOf(fragment)?.toolbar?.login?.solidColorGradient?.map {
                            // Each entry must be a string Color.parseColor accepts, such as
                            // #RRGGBB, or parseColor throws.
                            Color.parseColor(it)
                        }?.toIntArray() ?: intArrayOf()
                } else {
                    backGroundGradient.setColor(
                        HomeToolbarFragment.themeConfigOf(fragment)?.toolbar?.login?.solidColorGradient?.get(
                            0
                        )?.run { Color.parseColor(this) } ?: 0)
                }

                if (!HomeToolbarFragment.themeConfigOf(fragment)?.toolbar?.login?.borderColor.isNullOrEmpty()) {
                    backGroundGradient.setStroke(
                        HomeToolbarFragment.themeConfigOf(fragment)?.toolbar?.login?.borderWidth?.run {
                            // A null borderWidth gives a zero-width stroke; otherwise the width is
                            // scaled by density, and any result between 0 and 1 becomes 1, e.g.
                            // 0.5 at density 1.5 gives 0.75, drawn as 1 px.
                            var itemWidth = this * DensityUtils.density()
                            if (itemWidth > 0 && itemWidth < 1) {
                                itemWidth = 1.0
                            }
                            MathUtils.roundToInt(itemWidth)
                        } ?: 0,
                        Color.parseColor(
                            HomeToolbarFragment.themeConfigOf(fragment)?.toolbar?.login?.borderColor
                        )
                    )
                }
                view.background = backGroundGradient
            }
        }

        // This branch sets white text whatever textColor the config holds.
        if (ThemeManager.themeName() == "vnbk") {
            menuViews.run {
                ivLoginBg.visibility = View.VISIBLE
                loginText.setTextColor(Color.WHITE)
            }
        } else {
            menuViews.loginText.setTextColor(
                if (HomeToolbarFragment.themeConfigOf(fragment)?.toolbar?.login?.textColor.isNullOrEmpty()) {
                    // Without a context, such as when the fragment is detached, the color falls
                    // back to 0.
                    fragment.context?.getColor(ColorRes.COLOR_58432E) ?: 0
                } else {
                    Color.parseColor(
                        HomeToolbarFragment.themeConfigOf(fragment)?.toolbar?.login?.textColor ?: ""
                    )
                }
            )
        }
    }
}
