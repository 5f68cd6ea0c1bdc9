package org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.my_profile

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import fx.ResourceUtils

/**
 * One sign-in channel row of the link-account page: its icon and name (the layout's android:text),
 * the bound/unbound state and an arrow. Icons and colours are given by resource name, so they
 * follow the skin and appearance suffixes.
 */
class LinkAccountItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val iconView = ImageView(context)
    private val titleView = TextView(context)
    private val fieldView = TextView(context)
    private val arrowView = ImageView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val dp = resources.displayMetrics.density
        val a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text))
        titleView.text = a.getText(0)
        a.recycle()
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        fieldView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        addView(iconView, LayoutParams((24 * dp).toInt(), (24 * dp).toInt()))
        addView(titleView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f).apply { marginStart = (12 * dp).toInt() })
        addView(fieldView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(arrowView, LayoutParams((12 * dp).toInt(), (12 * dp).toInt()).apply { marginStart = (6 * dp).toInt() })
    }

    /** The bound/unbound text. */
    var txtField: String
        get() = fieldView.text.toString()
        set(value) { fieldView.text = value }

    /** Name of the channel's icon drawable. */
    var icon: String = ""
        set(value) { field = value; ResourceUtils.setImageByName(iconView, value) }

    /** Name of the title's colour. */
    var textTitleColor: String = ""
        set(value) { field = value; ResourceUtils.setTextColorByName(titleView, value) }

    /** Name of the state text's colour. */
    var txtFieldColor: String = ""
        set(value) { field = value; ResourceUtils.setTextColorByName(fieldView, value) }

    /** Name of the arrow drawable. */
    var ivArrow: String = ""
        set(value) { field = value; ResourceUtils.setImageByName(arrowView, value) }
}
