package org.sytavik.wbpalmstar.uex11818.base.model.data

import org.sytavik.wbpalmstar.uex11818.base.data.manager.SystemSettingsManager

/**
 * The colour skins the user can pick. The name is part of the skinned resource names, e.g.
 * "skinPrimaryRed" and "skin_bar_red".
 */
enum class SkinStyle {
    Blue,
    Red,
    Dark;

    companion object {
        val DEFAULT = Blue
    }
}

/** The skin called name (any case), or null. */
fun getSkinStyleFromName(name: String?): SkinStyle? =
    SkinStyle.values().firstOrNull { it.name.equals(name, ignoreCase = true) }

/** Makes the skin called name the current one (the default skin for an unknown name) and returns its name. */
fun changeSkin(name: String?): String {
    val style = getSkinStyleFromName(name) ?: SkinStyle.DEFAULT
    SystemSettingsManager.setSkinStyle(style.name)
    return style.name
}
