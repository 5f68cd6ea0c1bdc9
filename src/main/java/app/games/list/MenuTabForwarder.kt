/*
 * Calls the holder's own bindGame with no cast, but throws if the stored game is null.
 */
package app.games.list

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.BaseGame
import app.home.game.BaseGameViewHolder

class MenuTabForwarder(
    private val holder: BaseGameViewHolder,
    private val game: BaseGame?
) {
    operator fun invoke() = holder.bindGame(game!!)
}
