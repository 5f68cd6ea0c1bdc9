/*
 * Builds the timed red packet floating button: it inflates its layout into itself, raises the
 * container above the bottom bar and plays a looping sprite chosen by the current theme. Setup
 * runs once in init after the binding is inflated, and the parent class reaches the container only
 * through the overridden property.
 */
package app.redpacket

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import fx.updateSizeDp
import fx.updateViewMargin

import display.density

import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager

import app.appearance.AppConfig
import app.appearance.ThemeManager

import app.base.BaseTimingRedEnpView

import com.fuzh.vnsx3.vnsxv3.databinding.TimingRedEnpBinding

import kotlin.math.roundToInt
import kotlin.math.roundToLong

/**
 * dp 转 px，按目标类型返回；整数类型下 (0, 1) 之间的值按 1 取整
 */
private inline fun <reified T : Number> Number.dp2px(): T {
    // Multiplies the dp value by the density, so 54 dp at density 3 is 162 px.
    val px = toFloat() * density()
    return when (T::class) {
        Float::class -> px as T
        Double::class -> px.toDouble() as T
        // Rounding positive sub-pixel values up to 1 keeps sizes from collapsing to 0; an exact
        // zero stays 0.
        Int::class -> (if (px > 0f && px < 1f) 1f else px).roundToInt() as T
        Long::class -> (if (px > 0f && px < 1f) 1f else px).roundToLong() as T
        else -> throw IllegalStateException("Type not supported")
    }
}

/**
 * 定时红包
 */
internal class TimingRedEnpView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseTimingRedEnpView(context, attrs, defStyleAttr) {

    /**
     * Must stay above init, since property initializers and init blocks run in declaration order.
     */
    private val binding = TimingRedEnpBinding.inflate(LayoutInflater.from(context), this, true)

    init {

        val redEnpRainTimer = binding.timingRedEnp

        // Without a bottom bar height the margin falls back to the 12 dp alone.
        val bottom = AppConfig.bottomBarHeight() ?: 0

        redEnpRainTimer.updateViewMargin(bottom = bottom + 12.dp2px<Int>())

        binding.spriteView.run {
            updateSizeDp(54.dp2px<Int>(), 54.dp2px<Int>())
            setLooping(true)
            setFrameInterval(33)
            // The theme name picks both the sprite file and its folder, so each theme needs its
            // own asset under home/timing_red_packet.
            loadSprite(
                OnlineResourceManager.staticFloatingButton(
                    "icon_timing_redpacket_${ThemeManager.themeName()}",
                    "home/timing_red_packet/${ThemeManager.themeName()}"
                ),
                32,
                32,
                6f
            )
        }
    }

    /**
     * Hands the inflated container to the parent class; it is the same view whose margin init
     * adjusted.
     */
    override val timingRedEnp: View
        get() = binding.timingRedEnp
}
