package extensions

import android.content.Context
import android.widget.TextView
import fx.ResourceUtils

/** Sets the text colour (or colour selector) named [name]. */
fun TextView.setTextColorByName(name: String) = ResourceUtils.setTextColorByName(this, name)

/** The id of the resource of [type] named [name], or 0. */
fun Context.getResourceId(type: String, name: String): Int = ResourceUtils.getResourceId(this, type, name)

@JvmName("getResourceIdOf")
fun getResourceId(context: Context, type: String, name: String): Int = ResourceUtils.getResourceId(context, type, name)
