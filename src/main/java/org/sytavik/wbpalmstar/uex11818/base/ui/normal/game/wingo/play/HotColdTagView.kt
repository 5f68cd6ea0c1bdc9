/*
 * A rounded badge that pairs a 12dp icon with a one-line white label and switches between a hot
 * look and a cold look. The constructor builds both children with generated ids and adds them, but
 * their constraints are applied only in onAttachedToWindow. showHot and showCold each make the
 * badge visible, set an orange or blue background with 8dp corners, load an icon by name and set a
 * label string. hideTag only sets GONE, so the last look stays in place until the next show call.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.normal.game.wingo.play

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import math.MathUtils
import fx.ImageLoader
import display.DensityUtils
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import res.StringResources

class HotColdTagView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    val iconView: ImageView
    val labelView: TextView

    init {
        iconView = ImageView(context).apply {
            // ConstraintSet refers to children by id, so each child needs a unique id before
            // constraints are built.
            id = View.generateViewId()
            addView(this)
        }

        labelView = TextView(context).apply {
            id = View.generateViewId()
            includeFontPadding = false
            maxLines = 1
            DensityUtils.setFontWeight(this, 590)
            setTextColor(Color.WHITE)
            // The size is converted to pixels here and passed as COMPLEX_UNIT_PX, so Android does
            // not scale it again by density or font scale.
            dpToPxFloat(10).also { setTextSize(TypedValue.COMPLEX_UNIT_PX, it) }
            addView(this)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A new set is built and applied on every attach, so re-attaching applies the same
        // constraints again.
        val constraintSet = ConstraintSet()
        constraintSet.apply {
            constrainWidth(iconView.id, dpToPxInt(12))
            constrainHeight(iconView.id, dpToPxInt(12))
            connect(iconView.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, dpToPxInt(2))
            // Icon and label point at each other end to start, forming a horizontal chain between
            // the 2dp start margin and the 5dp end margin.
            connect(iconView.id, ConstraintSet.END, labelView.id, ConstraintSet.START)
            connect(iconView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            // Top and bottom both tie to the parent, which centres the icon vertically.
            connect(iconView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)

            constrainWidth(labelView.id, ConstraintSet.WRAP_CONTENT)
            constrainHeight(labelView.id, ConstraintSet.WRAP_CONTENT)
            connect(labelView.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, dpToPxInt(5))
            connect(labelView.id, ConstraintSet.START, iconView.id, ConstraintSet.END)
            connect(labelView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            connect(labelView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)

            applyTo(this@HotColdTagView)
        }
    }

    fun showHot() {
        visibility = View.VISIBLE
        background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = dpToPxFloat(8)
            setColor(Color.parseColor("#FFA000"))
        }
        ImageLoader.loadImage(iconView, OnlineResourceManager.staticWingo("ic_hot"))
        labelView.setText(StringResources.hotTag)
    }

    fun showCold() {
        visibility = View.VISIBLE
        background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = dpToPxFloat(8)
            setColor(Color.parseColor("#00B4FF"))
        }
        ImageLoader.loadImage(iconView, OnlineResourceManager.staticWingo("ic_cold"))
        labelView.setText(StringResources.coldTag)
    }

    /**
     * Background, icon and text are left as they were.
     */
    fun hideTag() {
        visibility = View.GONE
    }

    /**
     * At density 3.0, 10dp gives 30f.
     */
    private fun dpToPxFloat(dp: Int): Float = dp * DensityUtils.getDensity()

    private fun dpToPxInt(dp: Int): Int {
        // At density 0.75, 1dp gives 0.75, which is raised to 1. At density 2.0, 12dp gives 24.
        val px = dp * DensityUtils.getDensity()
        // Sizes between 0 and 1 pixel are raised to 1 so they never round down to 0
        return MathUtils.roundToInt(if (px > 0f && px < 1f) 1f else px)
    }
}
