package formatting

import android.content.Context

/** The app's texts in the current language (the context given, else none). */
object StringResolver {
    fun getString(context: Context?, resId: Int): String = context?.getString(resId).orEmpty()
}
