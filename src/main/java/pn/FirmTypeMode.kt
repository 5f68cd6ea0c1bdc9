package pn

import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager

/** Whether the game catalogue keys its providers by firm type (a firm in it names one) rather than by firm code. */
fun useFirmType(): Boolean =
    GameConfigManager.thirdGameData?.gameFirmMap?.values?.any { !it.firmType.isNullOrEmpty() } == true
