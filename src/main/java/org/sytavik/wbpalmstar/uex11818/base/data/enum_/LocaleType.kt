package org.sytavik.wbpalmstar.uex11818.base.data.enum_

import androidx.annotation.StringRes
import com.fuzh.vnsx3.vnsxv3.R
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager

/**
 * The languages the app can show. langCode is the language part of the locale and the "x-lang"
 * the API gets; the constant's name is the country part.
 */
enum class LocaleType(val langCode: String, @StringRes private val nameRes: Int) {
    VN("vi", R.string.data_lang_vi),
    EN("en", R.string.data_lang_en),
    CN("zh", R.string.data_lang_zh),
    TH("th", R.string.data_lang_th),
    PH("tl", R.string.data_lang_tl);

    /** e.g. "vi_VN". */
    val sysLang: String get() = "${langCode}_$name"

    @StringRes
    fun getStringResId(): Int = nameRes

    companion object {
        fun fromName(name: String?): LocaleType? =
            values().firstOrNull { it.name.equals(name, true) || it.langCode.equals(name, true) || it.sysLang.equals(name, true) }
    }
}

/** Makes type the app's language from now on and remembers it across starts. */
fun updateCurrentLang(type: LocaleType) {
    AppConfigManager.saveLang(type)
}
