package app.appearance

import android.widget.ImageView
import android.widget.TextView
import ui.style.SkinColors

/** Colours a home list's title row (its icon and title, its "more" link and arrow) in the skin's main colour. */
object ThemeStyler {
    fun styleTitle(icon: ImageView, title: TextView) = style(icon, title)

    fun styleSeeMore(more: TextView, arrow: ImageView) = style(arrow, more)

    private fun style(image: ImageView, text: TextView) {
        val color = text.context.getColor(SkinColors.primaryColor)
        text.setTextColor(color)
        image.setColorFilter(color)
    }
}
