package org.sytavik.wbpalmstar.uex11818.base.ui.normal.promotion.activity.relief_fund

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue

import androidx.core.view.setPadding

import app.base.BaseActivity2
import databinding.ReliefFundBinding
import app.common.StatusBarHelper
import fx.ImageLoader
import fx.ViewUtils
import display.DensityUtils

import kotlin.math.roundToInt
import kotlin.math.roundToLong

import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager

// Scales a dp value by the screen density into the requested number type;
// Int and Long results between 0 and 1 are raised to 1.
private inline fun <reified T : Number> Int.px(): T {
    // DensityUtils.getDensity() returns a Float here, so the product is a Float before conversion.
    // The result type T is inferred from the parameter receiving the value, so setTextSize and
    // cornerRadius get a Float and margins and sizes get an Int. Any other type throws.
    val value = DensityUtils.getDensity() * this
    return when (T::class) {
        Float::class -> value as T
        Double::class -> value.toDouble() as T
        // Only positive values below one pixel are raised to 1, so a non-zero size never collapses
        // to nothing. Zero stays 0, and negative margins such as (-26).px() are rounded as they
        // are. For example, -26 at density 2.75 gives -71.5, which roundToInt turns into -71.
        Int::class -> (if (value > 0f && value < 1f) 1f else value).roundToInt() as T
        Long::class -> (if (value > 0f && value < 1f) 1f else value).roundToLong() as T
        else -> throw IllegalStateException("Type not supported")
    }
}

/**
 * This is the Double counterpart of Int.px, for fractional dp values such as 0.8. For example, 0.8
 * at density 1.0 gives 0.8, which is raised to 1, and at density 2.0 it gives 1.6, which rounds to
 * 2.
 */
private inline fun <reified T : Number> Double.px(): T {
    val value = DensityUtils.getDensity() * this
    return when (T::class) {
        Float::class -> value.toFloat() as T
        Double::class -> value as T
        Int::class -> (if (value > 0.0 && value < 1.0) 1.0 else value).roundToInt() as T
        Long::class -> (if (value > 0.0 && value < 1.0) 1.0 else value).roundToLong() as T
        else -> throw IllegalStateException("Type not supported")
    }
}

class DranoDorActivity : BaseActivity2() {

    /**
     * Applies every dp-based size, margin and padding in code, each converted through px(). The
     * status bar height is used as given, without px(), because StatusBarHelper returns a pixel
     * height.
     */
    fun applyLayout(binding: ReliefFundBinding) {
        val activity = this@DranoDorActivity

        with(binding) {
            ViewUtils.setHeight(vStatusBar, StatusBarHelper.getStatusBarHeight(activity))

            with(vBack) {
                ViewUtils.setSize(
                    this,
                    60.px(),
                    60.px(),
                )

                // This setPadding sets all four sides. On the 60dp square that leaves 28dp for the
                // icon.
                setPadding(16.px())
                setOnClickListener {
                    onBackClick(activity, it)
                }
            }

            with(ivTitle) {
                // The language code "tl" loads the "en" title image. Every other code is requested
                // as "ic_title_" followed by the code.
                ImageLoader.loadImage(
                    this,
                    OnlineResourceManager.staticDranoDorUrl("ic_title_" + (if (AppConfigManager.xLang == "tl") "en" else AppConfigManager.xLang)),
                )
            }

            // vSmoke is touched twice: the image is loaded here and its margins are set further
            // down. Both take effect.
            with(vSmoke) {
                ImageLoader.loadImage(
                    this,
                    OnlineResourceManager.staticDranoDorUrl("bg_smoke"),
                )
            }

            with(tvPeriod) {
                ViewUtils.setMargins(this, top = 9.px())
            }

            with(tvSubtitle) {
                setPadding(16.px(), 0, 16.px(), 0)
            }

            with(ivFirstFrame) {
                ViewUtils.setMargins(this, start = 16.px(), top = 16.px(), end = 16.px())
            }

            with(tvCountDownTitle) {
                ViewUtils.setMargins(this, top = 16.px())
            }

            with(tvPurpleLabel) {
                ViewUtils.setSize(
                    this,
                    146.px(),
                    40.px()
                )
                ViewUtils.setMargins(
                    this,
                    top = 40.px(),
                    end = 10.px()
                )
                // The unit is pixels because px() has already applied the density. Passing the
                // same number as SP would scale it twice. A pixel size is also not affected by the
                // system font-scale setting.
                setTextSize(TypedValue.COMPLEX_UNIT_PX, 18.px())
                background = GradientDrawable().apply {
                    cornerRadius = 10.px()
                    setColor(Color.parseColor("#D911FE"))
                    // setStroke takes an Int width here, so 0.8dp becomes a whole pixel count of
                    // at least 1.
                    setStroke(0.8.px(), Color.parseColor("#E4AEFF"))
                }
            }
            with(tvOrangeLabel) {
                ViewUtils.setSize(
                    this,
                    146.px(),
                    40.px()
                )
                // This label gets the same size and text size as tvPurpleLabel but no margins, so
                // its position comes from the layout alone.
                setTextSize(TypedValue.COMPLEX_UNIT_PX, 18.px())
                background = GradientDrawable().apply {
                    cornerRadius = 10.px()
                    setColor(Color.parseColor("#FF9920"))
                    setStroke(0.8.px(), Color.parseColor("#FFE8BF"))
                }
            }
            with(ivHeader) {
                ViewUtils.setSize(
                    this,
                    252.px(),
                    42.px(),
                )
                ViewUtils.setMargins(
                    this,
                    top = 39.px(),
                )
            }

            with(tvCountDownLeft) {
                ViewUtils.setSize(
                    this,
                    70.px(),
                    40.px()
                )
                // The start margin here and the end margin on tvCountDownRight are both 54dp, so
                // the three 70dp boxes sit inset by the same amount on each side.
                ViewUtils.setMargins(
                    this,
                    start = 54.px(),
                    top = 40.px()
                )
            }
            with(tvCountDownMiddle) {
                ViewUtils.setSize(
                    this,
                    70.px(),
                    40.px()
                )
                ViewUtils.setMargins(
                    this,
                    top = 40.px(),
                )
            }
            with(tvCountDownRight) {
                ViewUtils.setSize(
                    this,
                    70.px(),
                    40.px()
                )
                ViewUtils.setMargins(
                    this,
                    top = 40.px(),
                    end = 54.px()
                )
            }
            with(tvNowNegativeProfitTitle) {
                ViewUtils.setMargins(
                    this,
                    top = 92.px(),
                )
            }

            with(vCornerButton) {
                ViewUtils.setSize(
                    this,
                    40.px(),
                    40.px(),
                )
                ViewUtils.setMargins(
                    this,
                    end = 28.px(),
                    bottom = 20.px(),
                )
                // The padding is 12dp on every side of a 40dp square, leaving 16dp for the
                // content.
                setPadding(12.px())

                // Unlike the other handlers, this one is also given the binding.
                setOnClickListener {
                    onCornerButtonClick(binding, activity, it)
                }
            }
            with(tvNowNegativeProfit) {
                ViewUtils.setMargins(
                    this,
                    start = 68.px(),
                    end = 68.px()
                )
            }

            with(tvNowNegativeProfitTag) {
                ViewUtils.setMargins(this, end = 52.px())
                setPadding(8.px(), 4.px(), 8.px(), 4.px())
            }
            with(ivSecondFrame) {
                ViewUtils.setMargins(
                    this,
                    start = 16.px(),
                    top = 12.px(),
                    end = 12.px(),
                )
            }
            with(tvPreviousNegativeProfitTitle) {
                ViewUtils.setMargins(this, top = 16.px())
            }

            with(tvPreviousNegativeProfit) {
                // TextView.setHeight sets an exact pixel height, so the text cannot grow the view
                // past 40dp.
                setHeight(40.px())
                ViewUtils.setMargins(
                    this,
                    start = 28.px(),
                    top = 40.px(),
                    end = 28.px()
                )
            }
            with(tvDranoDorTitle) {
                ViewUtils.setMargins(this, bottom = 68.px())
            }
            with(tvDranoDor) {
                setHeight(40.px())
                ViewUtils.setMargins(
                    this,
                    start = 28.px(),
                    end = 28.px(),
                    bottom = 20.px()
                )
            }
            with(vDecorationTable) {
                ViewUtils.setSize(
                    this,
                    48.px(),
                    48.px(),
                )
                // The negative bottom margin pulls the view 26dp past its bottom edge, so it
                // overlaps whatever follows.
                ViewUtils.setMargins(
                    this,
                    end = 62.px(),
                    bottom = (-26).px()
                )
            }
            with(vDranoDorTableTop) {
                ViewUtils.setMargins(
                    this,
                    start = 16.px(),
                    top = 20.px(),
                    end = 16.px()
                )
            }
            with(tvTableTitle) {
                ViewUtils.setMargins(this, bottom = 3.px())
            }
            with(vDranoDorTableMiddle) {
                ViewUtils.setMargins(
                    this,
                    start = 16.px(),
                    end = 16.px()
                )
            }

            with(vDranoDorTableBottom) {
                ViewUtils.setMargins(
                    this,
                    start = 16.px(),
                    end = 16.px()
                )
            }

            with(cvTable) {
                ViewUtils.setWidth(this, 334.px())
                ViewUtils.setMargins(
                    this,
                    top = 60.px(),
                )
            }

            with(sCvBottom) {
                ViewUtils.setHeight(this, 12.px())
            }

            with(tvColumnFirst) {
                setHeight(45.px())
            }

            with(tvColumnSecond) {
                setHeight(45.px())
            }

            with(tvColumnThird) {
                setHeight(45.px())
            }

            with(vBorderNegativeProfit) {
                ViewUtils.setSize(
                    this,
                    1.px(),
                    45.px(),
                )
            }

            with(vBorderDranoDor) {
                ViewUtils.setSize(
                    this,
                    1.px(),
                    45.px(),
                )
            }

            rvTable.adapter = levelAdapter

            with(vDecorationLarge) {
                ViewUtils.setSize(
                    this,
                    88.px(),
                    88.px(),
                )
                // The negative top margin shifts this decoration 34dp upward into the view above
                // it.
                ViewUtils.setMargins(
                    this,
                    top = (-34).px(),
                )
            }

            with(vDecorationTop) {
                ViewUtils.setSize(
                    this,
                    64.px(),
                    64.px(),
                )
                ViewUtils.setMargins(this, top = 43.px())
            }

            // These margins are applied on top of the image loaded into vSmoke earlier in this
            // method.
            with(vSmoke) {
                ViewUtils.setMargins(
                    this,
                    top = (-101).px(),
                    bottom = 75.px()
                )
            }

            with(vDecorationBottom) {
                ViewUtils.setSize(
                    this,
                    64.px(),
                    64.px(),
                )
                ViewUtils.setMargins(this, bottom = (-13).px())
            }
            with(vInfoTop) {
                ViewUtils.setMargins(
                    this,
                    start = 16.px(),
                    top = 20.px(),
                    end = 16.px()
                )
            }
            with(vInfoMiddle) {
                ViewUtils.setMargins(
                    this,
                    start = 16.px(),
                    end = 16.px()
                )
            }
            with(vInfoBottom) {
                ViewUtils.setMargins(
                    this,
                    start = 16.px(),
                    end = 16.px()
                )
            }
            with(tvInfoTitle) {
                ViewUtils.setMargins(
                    this,
                    start = 80.px(),
                    top = 20.px(),
                    end = 80.px()
                )
                setTextSize(TypedValue.COMPLEX_UNIT_PX, 20.px())
            }
            with(tvInfoContent) {
                ViewUtils.setMargins(
                    this,
                    start = 20.px(),
                    top = 10.px(),
                    end = 20.px()
                )
            }
            with(sInfoBottom) {
                ViewUtils.setHeight(this, 20.px())
                ViewUtils.setMargins(
                    this,
                    bottom = 116.px()
                )
            }
            with(vDecorationSmall) {
                ViewUtils.setSize(
                    this,
                    40.px(),
                    40.px(),
                )
                ViewUtils.setMargins(
                    this,
                    start = 47.px(),
                    top = 4.px()
                )
            }

            with(vDecorationInfo) {
                ViewUtils.setSize(
                    this,
                    48.px(),
                    48.px(),
                )
                ViewUtils.setMargins(
                    this,
                    bottom = 30.px()
                )
            }
            with(vApply) {
                ViewUtils.setMargins(
                    this,
                    top = 20.px()
                )
            }

            with(tvSubmit) {
                // This is a fixed 342dp width. The bottom-only padding of 4dp shifts the text
                // slightly up inside the 48dp height.
                ViewUtils.setSize(
                    this,
                    342.px(),
                    48.px(),
                )
                setPadding(0, 0, 0, 4.px())
                setOnClickListener {
                    onSubmitClick(activity, it)
                }
            }
        }
    }

}
