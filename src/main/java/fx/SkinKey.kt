package fx

import android.widget.TextView

/** Gives a text the skin colour named key (when the app has one) and remembers the key on the view. */
fun setSkinKey(view: TextView, key: String) {
    view.tag = key
    ResourceUtils.getColorByName(view.context, key)?.let { view.setTextColor(it) }
}
