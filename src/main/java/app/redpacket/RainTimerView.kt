/*
 * A floating red-packet rain timer that inflates its layout into itself and then sizes and styles
 * the sprite, close button and timer label in the init block. All sizes are given in dp and turned
 * into pixels by the two private helpers at the end. A close click is tracked first and then runs
 * the inherited onClose callback. The root layout and timer label are handed to the base class
 * through the two overridden properties.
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
import fx.ResourceUtils
import fx.updateLayout as updateLayoutSize
import ext.updateMargins as updateMargin
import fx.updateLayout as updateSizeAppearance
import kotlin.math.roundToInt
import or.setFontWeight
import display.screenDensity
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addLanguageCode
import app.appearance.AppConfig
import app.common.ClickTracker
import app.base.FloatingRainTimerView
import com.fuzh.vnsx3.vnsxv3.databinding.RedEnpRainTimerBinding

class RainTimerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FloatingRainTimerView(context, attrs, defStyleAttr) {

    /**
     * With attachToRoot set to true, the inflated layout becomes a child of this view; binding
     * must be declared above init because Kotlin runs initializers in declaration order.
     */
    val binding = RedEnpRainTimerBinding.inflate(LayoutInflater.from(context) , this ,  true)
    init {
        // A null bar height counts as 0; at density 2 with a 100px bar the margin is 100 + 24 =
        // 124px.
        binding.redEnpRainTimer.updateMargin(bottom = (AppConfig.bottomBarHeight() ?: 0) + 12.dpToPx())
        binding.spriteView.apply {
            updateSizeAppearance(54.dpToPx(), 54.dpToPx())
            updateMargin(top = 4.dpToPx(), right = 4.dpToPx())
            setLooping(true)
            setFrameInterval(33L)
            val url = OnlineResourceManager.staticFloatingButton("icon_redpacket_grab".addLanguageCode(), "home/red_packet")
            loadSprite(url, 50, 50, 6f)
        }
        binding.ivClose.apply {
            updateSizeAppearance(13.dpToPx(), 13.dpToPx())
            setOnClickListener { onCloseClick(it) }
        }
        binding.tvTimer.apply {
            updateLayoutSize(height = 14.dpToPx())
            setFontWeight(700)
            background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = 16.dpToPxFloat()
                // If the colour name is not found, 0 is used, which as an ARGB int is fully
                // transparent.
                setColor(ResourceUtils.getColorByName(context, "red_packet_timer_layout_bg") ?: 0)
            }
            setPadding(4.dpToPx(), 0, 4.dpToPx(), 0)
            // The PX unit is used because the size is already converted, so it is not scaled
            // twice.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, 10.dpToPxFloat())
            setTextColor(Color.WHITE)
        }
    }

    private fun onCloseClick(view: View) {
        ClickTracker.track(view)
        onClose.invoke()
    }

    override val redEnpRainTimer: View
        get() = binding.redEnpRainTimer

    override val timerTextView: TextView
        get() = binding.tvTimer
}

// Converts dp to whole pixels; positive values below one pixel become one pixel
private fun Number.dpToPx(): Int {
    val px = toFloat() * screenDensity()
    // At density 0.75, 1dp gives 0.75px, which is raised to 1, and 13dp gives 9.75, which rounds
    // to 10; zero and negatives skip the raise.
    return (if (px > 0f && px < 1f) 1f else px).roundToInt()
}

/**
 * This is left unrounded for the corner radius and text size, where fractions are allowed.
 */
private fun Number.dpToPxFloat(): Float = toFloat() * screenDensity()
