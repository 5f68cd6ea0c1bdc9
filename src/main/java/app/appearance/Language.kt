package app.appearance

import org.sytavik.wbpalmstar.uex11818.base.data.enum_.LocaleType
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager

/** The app shows English (the user's choice, else the platform nation's language). */
val isEnglish: Boolean get() = AppConfigManager.getNewLang() == LocaleType.EN

/** The app shows Chinese. */
val isChinese: Boolean get() = AppConfigManager.getNewLang() == LocaleType.CN
