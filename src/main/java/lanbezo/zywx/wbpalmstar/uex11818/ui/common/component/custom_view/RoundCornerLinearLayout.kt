/*
 * Draws a LinearLayout background from XML attributes and can also act as a checkable toggle. The
 * three-argument constructor reads the styleable attributes once and builds a GradientDrawable
 * with an optional gradient, solid fill, stroke and per-corner radii. It installs that drawable
 * unless a checked background id is given; in that case skin-named drawables are applied through
 * ColorResolver instead. After that, a touch release runs performClick, which calls toggle, and
 * toggle and setChecked swap between the primary and stroke skin drawables when both background
 * ids are set. Checked state lives in one field and is also exposed as a drawable state.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.common.component.custom_view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.Checkable
import android.widget.LinearLayout
import yj.ColorResolver
import org.sytavik.wbpalmstar.uex11818.base.data.manager.SystemSettingsManager
import res.AttrRes
import res.StyleableRes
import ss.DeviceInfo
class RoundCornerLinearLayout : LinearLayout, Checkable {
    private var uncheckedResId: Int = 0
    private var checkedResId: Int = 0
    private var checked: Boolean = false

    /**
     * Extra drawable state added while checked; onCreateDrawableState merges it into the slot it
     * reserves.
     */
    private val checkedState = intArrayOf(AttrRes.stateChecked)

    /**
     * Both shorter constructors chain down to the three-argument one, so attribute parsing happens
     * in one place.
     */
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    @SuppressLint("ResourceAsColor", "Recycle")
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        init()
        val typedArray = context.obtainStyledAttributes(attrs, StyleableRes.RoundCornerLinearLayout)
        var background = GradientDrawable()
        // Attribute values 1 to 8 choose a gradient direction from startColor to endColor, for
        // example 7 gives TOP_BOTTOM; 0, the default, or any other value yields null, and the
        // plain drawable stays.
        val orientation = when (typedArray.getInteger(StyleableRes.RoundCornerLinearLayout_gradientOrientation, 0)) {
            1 -> GradientDrawable.Orientation.LEFT_RIGHT
            2 -> GradientDrawable.Orientation.BL_TR
            3 -> GradientDrawable.Orientation.BOTTOM_TOP
            4 -> GradientDrawable.Orientation.BR_TL
            5 -> GradientDrawable.Orientation.RIGHT_LEFT
            6 -> GradientDrawable.Orientation.TL_BR
            7 -> GradientDrawable.Orientation.TOP_BOTTOM
            8 -> GradientDrawable.Orientation.TR_BL
            else -> null
        }
        if (orientation != null) {
            background = GradientDrawable(
                orientation,
                intArrayOf(
                    typedArray.getInteger(StyleableRes.RoundCornerLinearLayout_startColor, 0),
                    typedArray.getInteger(StyleableRes.RoundCornerLinearLayout_endColor, 0)
                )
            )
        }
        val solidColorIndex = StyleableRes.RoundCornerLinearLayout_solidColor
        // When solidColor is present, setColor is called on whichever drawable was built, so it
        // replaces the gradient colours with one fill.
        if (typedArray.hasValue(solidColorIndex)) {
            background.setColor(typedArray.getColor(solidColorIndex, 0))
        }
        // The stroke is always set; with no strokeWidth given, the width is 0.
        background.setStroke(
            typedArray.getDimension(StyleableRes.RoundCornerLinearLayout_strokeWidth, 0F).toInt(),
            typedArray.getInteger(StyleableRes.RoundCornerLinearLayout_strokeColor, 0)
        )
        // Each radius attribute is read as an integer and turned into pixels through
        // DeviceInfo.dpToPx.
        val roundCorner1 = DeviceInfo.dpToPx(
            typedArray.getInteger(StyleableRes.RoundCornerLinearLayout_topLeftRadius, 0),
            context
        )
        val roundCorner2 = DeviceInfo.dpToPx(
            typedArray.getInteger(StyleableRes.RoundCornerLinearLayout_topRightRadius, 0),
            context
        )
        val roundCorner3 = DeviceInfo.dpToPx(
            typedArray.getInteger(StyleableRes.RoundCornerLinearLayout_bottomLeftRadius, 0),
            context
        )
        val roundCorner4 = DeviceInfo.dpToPx(
            typedArray.getInteger(StyleableRes.RoundCornerLinearLayout_bottomRightRadius, 0),
            context
        )
        // cornerRadii takes x and y pairs in the order top-left, top-right, bottom-right,
        // bottom-left, which is why the bottom-right value comes before the bottom-left one.
        background.cornerRadii = floatArrayOf(
            roundCorner1, roundCorner1,
            roundCorner2, roundCorner2,
            roundCorner4, roundCorner4,
            roundCorner3, roundCorner3
        )
        // Zero means the attribute was not given; toggle and setChecked swap backgrounds only when
        // both ids are non-zero.
        uncheckedResId = typedArray.getResourceId(StyleableRes.RoundCornerLinearLayout_uncheckedBackground, 0)
        checkedResId = typedArray.getResourceId(StyleableRes.RoundCornerLinearLayout_checkedBackground, 0)

        // With a checked background set, the drawable built above is dropped and the skin stroke
        // background is used as the unchecked look. The layout starts unchecked and takes clicks;
        // performClick toggles it.
        if (checkedResId != 0) {
            applyStrokeBackground()
            isClickable = true
        } else {
            this.background = background
        }
    }

    private fun init() {

    }

    /**
     * 应用渐变背景（需手动调用）
     */
    fun applyGradientBackground() {
        // The skin style is lowercased and appended to a drawable name, so a style of "Blue" looks
        // up rectangle_gradient_4radius_blue.
        val skinStyle = SystemSettingsManager.getSkinStyle().lowercase()
        val drawableID = "rectangle_gradient_4radius_$skinStyle"
        ColorResolver.setSkinBackground(this, drawableID)
    }

    /**
     * 应用主题覆盖背景
     */
    fun applyPrimaryBackground() {
        val skinStyle = SystemSettingsManager.getSkinStyle().lowercase()
        val drawableID = "rectangle_primary_4dp_$skinStyle"
        ColorResolver.setSkinBackground(this, drawableID)
    }

    /**
     * Unlike the other two helpers, this one puts the style in the middle of the name, e.g.
     * rectangle_stroke_blue_4dp; it is the unchecked look.
     */
    fun applyStrokeBackground() {
        val skinStyle = SystemSettingsManager.getSkinStyle().lowercase()
        val drawableID = "rectangle_stroke_${skinStyle}_4dp"
        ColorResolver.setSkinBackground(this, drawableID)
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // Asks the superclass for one extra slot so the checked state can be merged in without
        // growing the array.
        val drawableState = super.onCreateDrawableState(extraSpace + 1)
        if (isChecked) {
            View.mergeDrawableStates(drawableState, checkedState)
        }
        return drawableState
    }

    // Every touch event is consumed here; a touch that ends on the layout clicks it
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
            }

            MotionEvent.ACTION_UP -> performClick()

            else -> {

            }
        }
        // Returning true for ACTION_DOWN is what keeps the rest of the gesture, including
        // ACTION_UP, coming to this view.
        return true
    }

    /**
     * Toggles first, so a click listener reached through super.performClick already sees the new
     * checked value.
     */
    override fun performClick(): Boolean {
        toggle()
        return super.performClick()
    }

    override fun isChecked(): Boolean {
        return checked
    }

    override fun setChecked(checked: Boolean) {
        this.checked = checked
        // Change background resource on check state change
        if (uncheckedResId != 0 && checkedResId != 0) {
            if (checked) applyPrimaryBackground()
            else applyStrokeBackground()
        }
    }

    override fun setOnClickListener(l: View.OnClickListener?) {
        toggle()
        super.setOnClickListener(l)
    }

    /**
     * Flips the field, then, when both background ids are set, shows the primary skin for checked
     * and the stroke skin for unchecked.
     */
    override fun toggle() {
        this.checked = !checked
        // Change background resource on check state change
        if (uncheckedResId != 0 && checkedResId != 0) {
            if (checked) applyPrimaryBackground()
            else applyStrokeBackground()
        }
    }
}
