/*
 * When invoked, casts the holder to GameItemViewHolder and binds the game, throwing on a null game
 * or another holder type.
 */
package app.games.list

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.BaseGame
import app.home.game.BaseGameViewHolder
import app.home.gamecate.GameItemViewHolder

class SecondaryMenuForwarder(
    private val holder: BaseGameViewHolder,
    private val game: BaseGame?
) {
    operator fun invoke() = (holder as GameItemViewHolder).bindGame(game!!)
}
