package ext

import android.content.Context
import android.view.View
import android.widget.TextView
import fx.ResourceUtils

/** A colour looked up by its resource name (skin and appearance names), or null when there is none. */
fun Context.getColorResource(name: String): Int? = ResourceUtils.getColorByName(this, name)

/** Sets the background to the colour (or drawable) of that resource name. */
fun View.setBackgroundColorResource(name: String) = ResourceUtils.setSkinBackground(this, name)

/** Sets the text colour to the colour of that resource name. */
fun TextView.setTextColorResource(name: String) = ResourceUtils.setTextColorByName(this, name)

/** Same as [getColorResource] (the order confirmation's cards). */
fun Context.getResColor(name: String): Int? = ResourceUtils.getColorByName(this, name)
