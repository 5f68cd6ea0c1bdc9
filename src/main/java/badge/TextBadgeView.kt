/*
 * Builds a text-only badge over a stretched background image, with a count followed by a label and
 * both drawn in white. Construction creates and adds the three child views. setCount fills in the
 * text and makes the badge visible. onAttachedToWindow lays the children out with a ConstraintSet,
 * using the ids they were given when created.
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
import ext.loadImage
import util.show

class TextBadgeView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : BadgeView(context, attrs, defStyleAttr) {

  val backgroundView: ImageView = ImageView(context).apply {
    id = View.generateViewId()
    scaleType = ImageView.ScaleType.FIT_XY
    // Unlike the icon badge, the resource name is passed without addAppearanceSuffix.
    loadImage(OnlineResourceManager.staticTaskCenter("bg_task_counts"))
    addView(this)
  }

  val countText: TextView = TextView(context).apply {
    id = View.generateViewId()
    gravity = Gravity.CENTER
    includeFontPadding = false
    maxLines = 1
    setTextColor(Color.WHITE)
    // Both texts use the same 11dp size, converted to raw pixels so it is not scaled again.
    setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(11f))
    setTypeface(typeface, Typeface.BOLD)
    addView(this)
  }

  val labelText: TextView = TextView(context).apply {
    id = View.generateViewId()
    gravity = Gravity.CENTER
    includeFontPadding = false
    maxLines = 1
    setTextColor(Color.WHITE)
    setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(11f))
    setTypeface(typeface, Typeface.BOLD)
    addView(this)
  }

  override fun setCount(count: Int?) {
    // Null, zero and negative counts all give empty count text and the without-count label; 7
    // gives "7" and the with-count label.
    val hasCount = (count ?: 0) > 0
    // Set values
    countText.text = if (hasCount) "$count" else ""
    labelText.text = getLabelText(hasCount)
    backgroundView.show(0)
    // Runs on every call, even when no count is shown, so a badge hidden elsewhere reappears once
    // setCount is called.
    visibility = View.VISIBLE
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()

    // Built and applied on each attach; the children are unconstrained before the first attach.
    ConstraintSet().apply {
      // Constraint background
      constrainWidth(backgroundView.id, ConstraintSet.WRAP_CONTENT)
      // Height is fixed at 16dp, rounded to whole pixels, while width follows the loaded image.
      constrainHeight(backgroundView.id, dpToPxSize(16f))
      connect(backgroundView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
      connect(backgroundView.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
      connect(backgroundView.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
      // Constraint count text
      constrainWidth(countText.id, ConstraintSet.WRAP_CONTENT)
      constrainHeight(countText.id, ConstraintSet.WRAP_CONTENT)
      connect(countText.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
      connect(countText.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
      // The count sits 12dp from the start, the label 4dp after it, and the label stops 12dp
      // before the end; both are centred vertically.
      connect(countText.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, dpToPxSize(12f))
      // Constraint label text
      constrainWidth(labelText.id, ConstraintSet.WRAP_CONTENT)
      constrainHeight(labelText.id, ConstraintSet.WRAP_CONTENT)
      connect(labelText.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
      connect(labelText.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
      connect(labelText.id, ConstraintSet.START, countText.id, ConstraintSet.END, dpToPxSize(4f))
      connect(labelText.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, dpToPxSize(12f))
    }.applyTo(this)
  }
}
