package org.sytavik.wbpalmstar.uex11818.base.data.manager

import app.appearance.ThemeManager
import org.sytavik.wbpalmstar.uex11818.base.model.data.AppearanceStyle
import org.sytavik.wbpalmstar.uex11818.base.model.data.SkinStyle

/*
 * Names of skinned resources. The appearance suffix is "_night" in the night appearance and none
 * by day; the skin suffix is "_<skin>" (lower case) for any skin but the default one. The
 * WithNoFilter forms always add their suffix ("_day"/"_night", "_blue" …).
 */

fun addAppearanceSuffix(name: String): String =
    if (ThemeManager.appearanceStyle() == AppearanceStyle.NIGHT) "${name}_night" else name

fun addAppearanceSuffixWithNoFilter(name: String): String = "${name}_${ThemeManager.appearanceStyle().theme}"

fun addSkinColorSuffix(name: String): String {
    val skin = SystemSettingsManager.getSkinStyle()
    return if (skin == SkinStyle.DEFAULT.name) name else "${name}_${skin.lowercase()}"
}

fun addSkinColorSuffixWithNoFilter(name: String): String = "${name}_${SystemSettingsManager.getSkinStyle().lowercase()}"

/** name + "_" + the current language code, e.g. "img_title_vi". */
fun addLanguageCode(name: String): String = "${name}_${AppConfigManager.xLang}"
