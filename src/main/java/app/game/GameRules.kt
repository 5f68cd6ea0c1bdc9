package app.game

import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager

/** A value that names nothing: null, blank, or the text "null" of a missing id. */
fun isBlankValue(value: String?): Boolean = value.isNullOrBlank() || value == "null"

/**
 * Whether a game draws at set times of day (a daily draw) rather than every few minutes: its
 * page shows when the last draw opened.
 */
fun isTimed(gameId: Long?): Boolean =
    GameConfigManager.getPlayDataGameByGameId(gameId) != null && !GameConfigManager.isHighLevelGame(gameId?.toInt())
