package ext

import android.content.Context
import android.view.View
import android.widget.ImageView
import fx.ResourceUtils

/** The colour named [name] (skin/appearance suffix already added by the caller), or null. */
fun Context.getColorByName(name: String): Int? = ResourceUtils.getColorByName(this, name)

@JvmName("getColorByNameOf")
fun getColorByName(context: Context?, name: String): Int? = ResourceUtils.getColorByName(context, name)

/** Sets the background to the drawable, or else the colour, named [name]. */
fun View.setSkinBackground(name: String) = ResourceUtils.setSkinBackground(this, name)

/** Sets the image to the drawable named [name]. */
fun ImageView.setImageByName(name: String) = ResourceUtils.setImageByName(this, name)
