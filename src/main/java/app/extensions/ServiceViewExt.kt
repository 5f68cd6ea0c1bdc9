package app.extensions

import android.content.Context
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import ext.loadImage
import fx.ResourceUtils

/** The colour resource of that name (skin colours are looked up by name), or null. */
fun Context.colorRes(name: String): Int? = ResourceUtils.getColorByName(this, name)

/** The adapter position of the list's last item, or null when the list has no adapter or items. */
fun RecyclerView.lastIndex(): Int? = adapter?.itemCount?.takeIf { it > 0 }?.minus(1)

/** Loads an image from the online resources (Glide). */
fun ImageView.loadOnlineImage(url: String?) = loadImage(url)
