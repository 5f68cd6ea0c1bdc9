package navigation

import androidx.annotation.StringRes
import app.appearance.ThemeManager

/** Strings for code that has no context at hand. */
object ResourceProvider {
    fun getString(@StringRes id: Int): String = ThemeManager.context.getString(id)
}
