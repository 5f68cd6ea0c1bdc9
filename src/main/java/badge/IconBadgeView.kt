/*
 * Builds a horizontal badge row on top of a stretched background image: a small icon, then a
 * count, then a label. The constructor creates each child view and adds it to the layout. setCount
 * fills in the count and label text from an optional number. onAttachedToWindow positions the
 * children with a ConstraintSet that refers to them by the ids they were given when created.
 */
package badge

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintSet
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addAppearanceSuffix
import extensions.setTextColorByName as applyTextColor
import ext.loadImage
import util.show

class IconBadgeView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : BadgeView(context, attrs, defStyleAttr) {

  /**
   * Added first, so it is drawn beneath the icon and texts; FIT_XY stretches the loaded image to
   * whatever bounds the constraints give it.
   */
  val backgroundView: ImageView = ImageView(context).apply {
    id = View.generateViewId()
    scaleType = ImageView.ScaleType.FIT_XY
    loadImage(OnlineResourceManager.staticTaskCenter("bg_task_counts".addAppearanceSuffix()))
    // Inside apply, this is the child view, so addView resolves to the enclosing badge; each
    // property therefore attaches its own view during construction, in declaration order.
    addView(this)
  }

  val iconView: ImageView = ImageView(context).apply {
    id = View.generateViewId()
    // The icon's size is fixed later by constraints; this lets the image's bounds follow its
    // aspect ratio within that box.
    adjustViewBounds = true
    loadImage(OnlineResourceManager.staticTaskCenter("ic_task_counts".addAppearanceSuffix()))
    addView(this)
  }

  val countText: TextView = TextView(context).apply {
    id = View.generateViewId()
    gravity = Gravity.CENTER
    includeFontPadding = false
    maxLines = 1
    setTextColor(Color.parseColor("#00DE73"))
    // The size is passed in raw pixels already converted by dpToPx, so it is not scaled a second
    // time; for example, density 2.0 gives 28px.
    setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(14f))
    setTypeface(typeface, Typeface.BOLD)
    addView(this)
  }

  val labelText: TextView = TextView(context).apply {
    id = View.generateViewId()
    gravity = Gravity.CENTER
    includeFontPadding = false
    maxLines = 1
    applyTextColor("ph_primary_text".addAppearanceSuffix())
    setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(10f))
    setTypeface(typeface, Typeface.BOLD)
    addView(this)
  }

  override fun setCount(count: Int?) {
    // Null and non-positive counts are both treated as no count: 5 shows "5" with the with-count
    // label, while 0, -2 or null show empty count text and the without-count label.
    val hasCount = (count ?: 0) > 0
    // Set values
    countText.text = if (hasCount) "$count" else ""
    labelText.text = getLabelText(hasCount)
    backgroundView.show(0)
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()

    // Constraints are built and applied on every attach, so children have no constraints until the
    // badge first reaches a window; the ids come from generateViewId in the property initializers.
    ConstraintSet().apply {
      // Constraint background
      constrainWidth(backgroundView.id, ConstraintSet.WRAP_CONTENT)
      constrainHeight(backgroundView.id, ConstraintSet.WRAP_CONTENT)
      // Top, start and end are tied to the parent but bottom is not, so the background is centred
      // horizontally and pinned to the top.
      connect(backgroundView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
      connect(backgroundView.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
      connect(backgroundView.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
      // Constraint icon
      constrainWidth(iconView.id, dpToPxSize(16f))
      // A square of 16dp whose side is rounded to whole pixels; for example, density 1.5 gives
      // 24px.
      constrainHeight(iconView.id, dpToPxSize(16f))
      connect(iconView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
      connect(iconView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
      connect(iconView.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, dpToPxSize(7f))
      // Constraint count text
      constrainWidth(countText.id, ConstraintSet.WRAP_CONTENT)
      constrainHeight(countText.id, ConstraintSet.WRAP_CONTENT)
      connect(countText.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
      connect(countText.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
      // Chains the row left to right: icon 7dp from the start, count 4dp after the icon, label 4dp
      // after the count. Top and bottom links to the parent centre each item vertically.
      connect(countText.id, ConstraintSet.START, iconView.id, ConstraintSet.END, dpToPxSize(4f))
      // Constraint label text
      constrainWidth(labelText.id, ConstraintSet.WRAP_CONTENT)
      constrainHeight(labelText.id, ConstraintSet.WRAP_CONTENT)
      connect(labelText.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
      connect(labelText.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
      connect(labelText.id, ConstraintSet.START, countText.id, ConstraintSet.END, dpToPxSize(4f))
      // The 23dp end margin on the label closes the chain against the parent's end edge.
      connect(labelText.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, dpToPxSize(23f))
    }.applyTo(this)
  }
}
