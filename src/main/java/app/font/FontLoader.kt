package app.font

import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat

/** Loads the app's fonts from res/font; a font that cannot be had gives null (the default font). */
object FontLoader {

    fun load(context: Context, fontRes: Int): Typeface? = try {
        ResourcesCompat.getFont(context, fontRes)
    } catch (e: Resources.NotFoundException) {
        null
    }

    /** Loads the font resource named [name]. */
    fun load(context: Context, name: String): Typeface? {
        val id = context.resources.getIdentifier(name, "font", context.packageName)
        return if (id != 0) load(context, id) else null
    }
}
