package org.sytavik.wbpalmstar.uex11818.base.ui.common.component.floating_button

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.fuzh.vnsx3.vnsxv3.R
import display.DensityUtils
import kotlin.math.roundToInt
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.NavGameInfoOutput
import org.sytavik.wbpalmstar.uex11818.base.fastrecharge.EasyPayOutput
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.NavPage
import app.common.NavigationHelper

/** One entry of the home screen's combined floating button. */
data class FabItem(
    val type: Type,
    val title: String? = null,
    val iconRes: Int = 0,
    val url: String? = null,
) {
    enum class Type { CSKH, ROULETTE, QUICK_DEPOSIT, CUSTOM_OUT_WEB, GAME }
}

internal fun dp(value: Int): Int {
    val px = value * DensityUtils.density()
    return (if (px > 0f && px < 1f) 1f else px).roundToInt()
}

/**
 * A floating button that spans its parent: the button sits at the bottom end and can be dragged
 * up and down between the top bound (below the status bar) and the bottom bound (above the tab
 * bar). Touches outside the button pass through to the page below.
 */
open class DraggableFabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    protected val fab = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.END
    }
    private var topBound = 0
    private var bottomBound = 0
    private var showAllowed = true
    private var downY = 0f
    private var startTranslation = 0f
    private var dragging = false

    init {
        addView(fab, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.END).apply {
            marginEnd = dp(8)
            bottomMargin = dp(16)
        })
    }

    fun setTopBounds(top: Int) {
        topBound = top
    }

    fun setBottomBounds(bottom: Int) {
        bottomBound = bottom
    }

    fun setInitialBottomMargin(bottom: Int) {
        (fab.layoutParams as LayoutParams).bottomMargin = bottom + dp(16)
        fab.requestLayout()
    }

    /** Shows the button when asked to and when the configuration lets it show. */
    open fun setFABShow(isShow: Boolean) {
        fab.isVisible = isShow && showAllowed && fab.childCount > 0
    }

    protected fun setShowAllowed(allowed: Boolean) {
        showAllowed = allowed
    }

    /** A button of the floating column, with a word on it, that reports taps (drags are not taps). */
    @SuppressLint("ClickableViewAccessibility")
    protected fun addButton(text: String, tag: Any?, onTap: (View) -> Unit): TextView =
        TextView(context).apply {
            this.text = text
            this.tag = tag
            gravity = Gravity.CENTER
            setTextColor(context.getColor(R.color.home_fab_text))
            setBackgroundResource(R.drawable.bg_home_fab)
            setPadding(dp(10), dp(8), dp(10), dp(8))
            setOnTouchListener { v, event -> onDrag(v, event) }
            setOnClickListener { onTap(it) }
            fab.addView(this, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                topMargin = dp(6)
            })
        }

    private fun onDrag(v: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = event.rawY
                startTranslation = fab.translationY
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dy = event.rawY - downY
                if (dragging || kotlin.math.abs(dy) > dp(8)) {
                    dragging = true
                    // The column stays between the top bound and the bottom bound.
                    val minTranslation = (topBound - fab.top).toFloat()
                    val maxTranslation = (height - bottomBound - fab.bottom).toFloat().coerceAtLeast(minTranslation)
                    fab.translationY = (startTranslation + dy).coerceIn(minTranslation, maxTranslation)
                    return true
                }
            }
            MotionEvent.ACTION_UP -> if (dragging) {
                dragging = false
                return true
            }
        }
        return false
    }
}
