/*
 * Classifies a game by the category code of its play data in GameConfigManager. Each check
 * compares that code with fixed strings, so when no category is found every check gives false.
 */
package ys

import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager

/** What kind of lottery a game is, by its category. */
object GameTypeUtil {
    private fun cateOf(gameId: Long?): String? = GameConfigManager.getPlayDataGameByGameId(gameId)?.cateCode

    fun isDiceGame(gameId: Long?) = cateOf(gameId) in setOf("ydh", "k3")
    fun isRacingGame(gameId: Long?) = cateOf(gameId) == "pk10"
    fun isLuckyGame(gameId: Long?) = cateOf(gameId) in setOf("lucky", "ssc")
    fun isVietnamGame(gameId: Long?) = cateOf(gameId) == "vnmg"
    fun isKenoGame(gameId: Long?) = cateOf(gameId) == "keno"
    fun isElevenFiveGame(gameId: Long?) = cateOf(gameId) == "syxw"
}
