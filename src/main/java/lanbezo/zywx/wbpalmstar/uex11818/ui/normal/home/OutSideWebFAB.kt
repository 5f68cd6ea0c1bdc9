/*
 * A MotionLayout overlay with a draggable button showing an image loaded from an online gif
 * resource, plus a small close button. Taps on the container or the close button animate the
 * pressed view and forward to openListener or closeListener. Closing sets showEnabled false. While
 * it is false, setFABShow(true) keeps the container hidden, until resetFabState enables it again.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.home

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.constraintlayout.motion.widget.MotionLayout

import com.fuzh.vnsx3.vnsxv3.databinding.OutSideWebFabBinding

import display.DensityUtils

import math.MathUtils as NumberRounding
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager

import ss.ButtonAnimator
import ss.getStatusBarHeight

import wm.BetResultResources

import ext.loadImage as loadImageUrl
import ext.setMargins
import ext.setSize

class OutSideWebFAB @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : MotionLayout(context, attrs, defStyleAttr) {

    /**
     * These host callbacks are optional; with a null listener a tap only animates, and a close tap
     * still disables showing.
     */
    var openListener: OnClickListener? = null
    var closeListener: OnClickListener? = null

    private val binding = OutSideWebFabBinding.inflate(LayoutInflater.from(context), this, true)
    private var showEnabled = true

    init {
        // Skipped in the layout editor preview, where no image loading, sizing or status bar
        // lookup runs.
        if (!isInEditMode) {
            binding.ivFabIcon.apply {
                setSize(dpToPx(84f), dpToPx(84f))
                loadImageUrl(
                    OnlineResourceManager.staticImgUrl("vnsxv3_open_url", "gif"),
                    BetResultResources.placeholderImage
                )
            }
            binding.btnClose.apply {
                setSize(dpToPx(24f), dpToPx(24f))
                val padding = dpToPx(4f)
                setPadding(padding, padding, padding, padding)
                setOnClickListener {
                    ButtonAnimator.animateClick(it)
                    // Does not hide the container itself; it takes effect on the next setFABShow
                    // call.
                    showEnabled = false
                    closeListener?.onClick(it)
                }
            }
            binding.mllDraggableFab.apply {
                // The status bar height is given as the draggable container's top bound.
                setTopBounds(getStatusBarHeight(binding.root.context))
                setOnClickListener {
                    ButtonAnimator.animateClick(it)
                    openListener?.onClick(it)
                }
            }
        }
    }

    fun resetFabState() {
        showEnabled = true
        setFABShow(true)
    }

    fun setFABMarginTop(top: Int) {
        binding.mllDraggableFab.setMargins(top = top)
    }

    fun setFABShow(isShow: Boolean) {
        // Visible only when showing is requested and the close button has not disabled it.
        binding.mllDraggableFab.visibility = if (isShow && showEnabled) View.VISIBLE else View.GONE
    }
}

// Converts dp to whole pixels; positive values below one pixel become one pixel.
private fun dpToPx(dp: Float): Int {
    val px = dp * DensityUtils.density()
    return NumberRounding.roundToInt(if (px > 0f && px < 1f) 1f else px)
}
