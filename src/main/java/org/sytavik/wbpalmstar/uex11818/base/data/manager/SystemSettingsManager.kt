package org.sytavik.wbpalmstar.uex11818.base.data.manager

import app.appearance.ThemeManager
import org.sytavik.wbpalmstar.uex11818.base.model.data.SkinStyle
import org.sytavik.wbpalmstar.uex11818.base.model.data.getSkinStyleFromName

/**
 * The user's own settings: the colour skin and the default bet multiple, kept across starts.
 */
object SystemSettingsManager {

    private const val KEY_SKIN = "skin_style"
    private const val KEY_BET_MULTIPLE = "bet_multiple"

    private fun prefs() = SharedPreferencesManager(ThemeManager.context)

    /** The current skin's name, e.g. "Blue". */
    fun getSkinStyle(): String = getSkinStyleFromName(prefs().get(KEY_SKIN))?.name ?: SkinStyle.DEFAULT.name

    fun setSkinStyle(name: String) {
        prefs().put(KEY_SKIN, name)
    }

    /** True while the user has not picked a skin, so the platform's default skin applies. */
    fun isDefaultSkin(): Boolean = prefs().get(KEY_SKIN) == null

    /** The position of the current skin in the skin list. */
    fun currentColorIndex(): Int = SkinStyle.values().indexOfFirst { it.name == getSkinStyle() }.coerceAtLeast(0)

    fun getBetMultiple(): String = prefs().get(KEY_BET_MULTIPLE, "1")

    fun setBetMultiple(multiple: String) {
        prefs().put(KEY_BET_MULTIPLE, multiple)
    }
}
