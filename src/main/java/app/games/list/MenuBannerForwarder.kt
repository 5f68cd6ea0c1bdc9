/*
 * When invoked, casts the holder to GameItemViewHolder2 and binds the game, throwing on a null
 * game or another holder type.
 */
package app.games.list

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.BaseGame
import app.home.game.BaseGameViewHolder
import app.home.gamecate.GameItemViewHolder2

class MenuBannerForwarder(
    private val holder: BaseGameViewHolder,
    private val game: BaseGame?
) {
    operator fun invoke() = (holder as GameItemViewHolder2).bindGame(game!!)
}
