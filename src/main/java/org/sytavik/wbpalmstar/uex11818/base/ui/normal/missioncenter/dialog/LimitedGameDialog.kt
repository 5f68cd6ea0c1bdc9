/*
 * Lists the games given to setGames in an AlertDialog and routes the tapped one either to the
 * lottery page or to the third-party game page. setGames must be called before the dialog is
 * created, since the item labels are built once in onCreateDialog.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.normal.missioncenter.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.common.NavigationHelper
import com.fuzh.vnsx3.vnsxv3.R
import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.NavPage
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.LimitedGame
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.LimitedGameType

/** The games a bet quest counts on; choosing one opens it (a lottery game's page, or the firm's games). */
class LimitedGameDialog : DialogFragment() {

    private var games: List<LimitedGame> = emptyList()

    fun setGames(list: List<LimitedGame>) {
        games = list
    }

    /**
     * Labels fall back from gameName to firmCode to an empty string; which indexes games in the
     * same order.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.limited_game_title)
            .setItems(games.map { it.gameName ?: it.firmCode ?: "" }.toTypedArray()) { _, which -> open(games[which]) }
            .setNegativeButton(android.R.string.cancel, null)
            .create()

    private fun open(game: LimitedGame) {
        val context = requireContext()
        if (game.limitedGameType == LimitedGameType.LOTTERY) {
            // When the gameId maps to no game code, the previous lastGameCode is kept.
            GameConfigManager.lastGameCode = GameConfigManager.getGameCodeByGameId(game.gameId) ?: GameConfigManager.lastGameCode
            NavigationHelper.navigate(context, NavPage.Main.LotteryGame())
        } else {
            NavigationHelper.navigate(context, NavPage.Others.ThirdGame(game.firmType, game.firmCode, null))
        }
    }
}
