/*
 * Builds a floating countdown badge: it inflates its layout into itself, raises the badge above
 * the bottom bar, plays a looping sprite and styles the countdown text as a bold white label on a
 * rounded pill. All setup runs once in init after the binding is inflated. The parent class
 * reaches the views only through the two overridden properties.
 */
package app.redpacket

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import ext.getColorByName
import fx.updateLayout as updateSizeDp
import ext.updateMargins as updateViewMargin
import fx.updateLayout as updateViewSize

import display.screenDensity as density
import or.setFontWeight

import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addLanguageCode

import app.appearance.AppConfig
import app.base.FloatingRainTimerView

import com.fuzh.vnsx3.vnsxv3.databinding.RedEnpRainTimerBinding

import kotlin.math.roundToInt
import kotlin.math.roundToLong

/**
 * dp 转 px，按目标类型返回；整数类型下 (0, 1) 之间的值按 1 取整
 */
private inline fun <reified T : Number> Number.dp2px(): T {
    // Scales by the current screen density, so at a density of 3, 12 dp gives 36f px.
    val px = toFloat() * density()
    return when (T::class) {
        Float::class -> px as T
        Double::class -> px.toDouble() as T
        // Positive values below one pixel round up to 1 so a tiny size never vanishes: 0.3 dp at
        // density 2 is 0.6 px and becomes 1. Zero and negative values are rounded as they are.
        Int::class -> (if (px > 0f && px < 1f) 1f else px).roundToInt() as T
        Long::class -> (if (px > 0f && px < 1f) 1f else px).roundToLong() as T
        else -> throw IllegalStateException("Type not supported")
    }
}

/**
 * 悬浮奖励倒计时
 */
internal class RedEnpRainTimerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FloatingRainTimerView(context, attrs, defStyleAttr) {

    /**
     * Declared before init so the views exist when init styles them; attaching to this view makes
     * the inflated layout its child.
     */
    private val binding = RedEnpRainTimerBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        val redEnpRainTimer = binding.redEnpRainTimer
        // A missing bottom bar height counts as zero, so the badge then sits only 12 dp above the
        // bottom edge.
        val bottom = AppConfig.bottomBarHeight() ?: 0

        // At density 3 with a 150 px bar, the bottom margin is 150 + 36 = 186 px.
        redEnpRainTimer.updateViewMargin(bottom = bottom + 12.dp2px<Int>())

        binding.ivClose.visibility = View.GONE

        binding.spriteView.run {
            updateSizeDp(54.dp2px<Int>(), 54.dp2px<Int>())
            setLooping(true)
            setFrameInterval(33)
            // The resource name passes through addLanguageCode before the online lookup in the
            // home/red_packet folder.
            loadSprite(
                OnlineResourceManager.staticFloatingButton(
                    "icon_redpacket_prepare".addLanguageCode(),
                    "home/red_packet"
                ),
                50,
                50,
                6f
            )
        }

        binding.tvTimer.updateViewSize(height = 14.dp2px<Int>())

        binding.tvTimer.updateViewMargin(top = 4.dp2px<Int>())

        binding.tvTimer.setFontWeight(700)

        val drawable = GradientDrawable()

        drawable.shape = GradientDrawable.RECTANGLE

        drawable.cornerRadius = 16.dp2px<Float>()

        // Falls back to a transparent background when the named colour is not found, leaving only
        // the white text visible.
        drawable.setColor(getColorByName(context, "red_packet_timer_layout_bg") ?: Color.TRANSPARENT)

        binding.tvTimer.background = drawable

        // Padding is horizontal only; the vertical size comes from the fixed 14 dp height set
        // above.
        binding.tvTimer.setPadding(4.dp2px<Int>(), 0, 4.dp2px<Int>(), 0)

        // The size is given in pixels because dp2px has already applied the density; passing it as
        // SP would scale it a second time.
        binding.tvTimer.setTextSize(TypedValue.COMPLEX_UNIT_PX, 10.dp2px<Float>())

        binding.tvTimer.setTextColor(Color.WHITE)
    }

    /**
     * Expose the inflated container and label to the parent class; they return the same views that
     * init styled.
     */
    override val redEnpRainTimer: View
        get() = binding.redEnpRainTimer

    override val timerTextView: TextView
        get() = binding.tvTimer

}
