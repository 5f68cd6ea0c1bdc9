package fx

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat

/**
 * Looks resources up by type and name at run time. Skin and appearance variants are chosen by the
 * callers, which pass names with the suffix already added (addSkinColorSuffix /
 * addAppearanceSuffix). A name that no resource has gives 0 or null, and the setters then leave
 * the view as it is.
 */
object ResourceUtils {

    /** The id of the resource of [type] ("drawable", "color", "mipmap", "string"…) named [name], or 0. */
    fun getResourceId(context: Context, type: String, name: String): Int {
        if (name.isEmpty()) return 0
        return context.resources.getIdentifier(name, type, context.packageName)
    }

    /** The colour named [name] (its default colour when it is a selector), or null. */
    fun getColorByName(context: Context?, name: String): Int? {
        context ?: return null
        val id = getResourceId(context, "color", name)
        return if (id != 0) ContextCompat.getColor(context, id) else null
    }

    /** The drawable named [name]; a colour of that name when no drawable has it; else null. */
    fun getDrawable(context: Context?, name: String): Drawable? {
        context ?: return null
        val id = drawableOrColorId(context, name)
        return if (id != 0) ContextCompat.getDrawable(context, id) else null
    }

    /** The string named [name], or the name itself when there is none. */
    fun getStringResource(context: Context, name: String): String {
        val id = getResourceId(context, "string", name)
        return if (id != 0) context.getString(id) else name
    }

    /** Sets the text colour (or colour selector) named [name]. */
    fun setTextColorByName(textView: TextView, name: String) {
        val id = getResourceId(textView.context, "color", name)
        if (id != 0) ContextCompat.getColorStateList(textView.context, id)?.let { textView.setTextColor(it) }
    }

    /** Sets the hint colour (or colour selector) named [name]. */
    fun setSkinHintTextColor(textView: TextView, name: String) {
        val id = getResourceId(textView.context, "color", name)
        if (id != 0) ContextCompat.getColorStateList(textView.context, id)?.let { textView.setHintTextColor(it) }
    }

    /** Sets the background to the drawable named [name], or to the colour of that name. */
    fun setSkinBackground(view: View, name: String) {
        getDrawable(view.context, name)?.let { view.background = it }
    }

    /** Sets the image to the drawable named [name], or to the colour of that name. */
    fun setImageByName(imageView: ImageView, name: String) {
        getDrawable(imageView.context, name)?.let { imageView.setImageDrawable(it) }
    }

    private fun drawableOrColorId(context: Context, name: String): Int {
        val drawableId = getResourceId(context, "drawable", name)
        if (drawableId != 0) return drawableId
        val mipmapId = getResourceId(context, "mipmap", name)
        if (mipmapId != 0) return mipmapId
        return getResourceId(context, "color", name)
    }
}

/** The drawable named [name] (see [ResourceUtils.getDrawable]), or null. */
fun Context.getDrawableByName(name: String): Drawable? = ResourceUtils.getDrawable(this, name)
