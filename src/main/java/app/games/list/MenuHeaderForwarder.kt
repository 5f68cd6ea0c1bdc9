/*
 * When invoked, binds a non-null game onto a holder that must be a GameCardViewHolder, or else
 * throws.
 */
package app.games.list

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.BaseGame
import app.home.game.BaseGameViewHolder

class MenuHeaderForwarder(
    private val holder: BaseGameViewHolder,
    private val game: BaseGame?
) {
    operator fun invoke() = (holder as GameCategoryAdapter.GameCardViewHolder).bindGame(game!!)
}
