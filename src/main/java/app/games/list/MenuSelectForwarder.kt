/*
 * Binds a possibly null game onto a holder that must be a CategoryViewHolder, passing the value
 * through unchanged.
 */
package app.games.list

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.BaseGame
import app.home.game.BaseGameViewHolder

class MenuSelectForwarder(
    private val holder: BaseGameViewHolder,
    private val game: BaseGame?
) {
    operator fun invoke() = (holder as GameCategoryAdapter.CategoryViewHolder).bindGame(game)
}
