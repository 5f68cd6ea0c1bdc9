package app.ui.pager

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.TextView
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import display.DensityUtils

/**
 * Words shown as rounded tags that wrap onto new lines (the free-spin dialog's game firm and games).
 * The style setters take pixels and apply to the tags added by later [setData] calls.
 */
class TagGroupView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FlexboxLayout(context, attrs) {

    private var tagCornerRadius = 0f
    private var horizontalSpacing = 0
    private var verticalSpacing = 0
    private var leftDrawablePadding = 0
    private var textFontSize = 0f

    init {
        flexWrap = FlexWrap.WRAP
    }

    fun setCornerRadius(radius: Float) {
        tagCornerRadius = radius
    }

    fun setHorizontalSpacing(spacing: Int) {
        horizontalSpacing = spacing
    }

    fun setVerticalSpacing(spacing: Int) {
        verticalSpacing = spacing
    }

    fun setLeftDrawablePadding(padding: Int) {
        leftDrawablePadding = padding
    }

    fun setTextFontSize(size: Float) {
        textFontSize = size
    }

    fun clear() = removeAllViews()

    /** Adds a tag for each of [tags]; a tap on one hands its text to [onSelect]. */
    fun setData(tags: List<String>, onSelect: (String) -> Unit) {
        val padH = Math.round(8 * DensityUtils.density())
        val padV = Math.round(3 * DensityUtils.density())
        tags.forEach { tag ->
            val view = TextView(context).apply {
                text = tag
                if (textFontSize > 0f) setTextSize(TypedValue.COMPLEX_UNIT_PX, textFontSize)
                setTextColor(Color.parseColor("#2C344D"))
                compoundDrawablePadding = leftDrawablePadding
                setPadding(padH, padV, padH, padV)
                background = GradientDrawable().apply {
                    cornerRadius = tagCornerRadius
                    setColor(Color.parseColor("#E6ECF5"))
                }
                setOnClickListener { onSelect(tag) }
            }
            addView(view, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                rightMargin = horizontalSpacing
                bottomMargin = verticalSpacing
            })
        }
    }
}
