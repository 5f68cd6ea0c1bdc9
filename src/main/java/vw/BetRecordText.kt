package vw

import android.content.Context
import app.appearance.ThemeManager
import fx.ResourceUtils
import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager

/** The daily Vietnamese lotteries, whose bet records describe their prizes. */
fun isSpecialGame(gameId: Long?): Boolean = GameConfigManager.getPlayDataGameByGameId(gameId)?.cateCode == "vnmg"

fun isWingoGame(gameId: Long?): Boolean = GameConfigManager.getPlayDataGameByGameId(gameId)?.cateCode == "wingo"

/** A bet record's play as shown: its name, else the play's code. */
fun formatPlayName(betDesc: String?, playType: String): String = betDesc?.takeIf { it.isNotBlank() } ?: playType

/**
 * A lottery bet record's text: the play's name and the content bet on (translated when the app has
 * a name for it, e.g. "big").
 */
fun resolveBetInfo(
    betDesc: String,
    playType: String,
    resultCode: String,
    betInfoCode: String,
    block: (gameName: String, betInfoName: String) -> Unit,
) {
    val content = betInfoCode.ifBlank { resultCode }
    block(formatPlayName(betDesc, playType), betInfoName(ThemeManager.context, content))
}

private fun betInfoName(context: Context, content: String): String {
    val name = "wingo_game_bet_result_${content.trim().lowercase()}"
    return if (ResourceUtils.getResourceId(context, "string", name) != 0) ResourceUtils.getStringResource(context, name) else content
}
