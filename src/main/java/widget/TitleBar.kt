/*
 * Lays out an icon and then a centred title in one row; callers set the text and tint both parts.
 */
package widget

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/** A screen's title with its icon, coloured by the skin. */
class TitleBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val icon = ImageView(context)
    private val title = TextView(context).apply { gravity = Gravity.CENTER }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        addView(icon)
        addView(title)
    }

    fun setTitle(text: CharSequence?) {
        title.text = text
    }

    fun setTitleColor(color: Int) = title.setTextColor(color)

    /**
     * SRC_IN keeps the icon's shape and alpha and paints every visible pixel in color.
     */
    fun setIconColorFilter(color: Int) = icon.setColorFilter(color, PorterDuff.Mode.SRC_IN)
}
