package app.home.game

import app.appearance.isChinese
import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ThirdGameOutput.ThirdDict

/**
 * The name a firm's game shows: the platform's translation when it gives one (by game code), else
 * its Chinese name in Chinese and its English name otherwise.
 */
val ThirdDict.gameName: String?
    get() = gameCode?.let { GameConfigManager.i18nNameMapData[it] }
        ?: (if (isChinese) chineseName else englishName)
        ?: englishName ?: chineseName
