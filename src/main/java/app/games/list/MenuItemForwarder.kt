/*
 * Binds the game, which may be null, onto a holder that must be a CategoryHeaderHolder, and the
 * cast throws otherwise.
 */
package app.games.list

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.BaseGame
import app.home.game.BaseGameViewHolder

class MenuItemForwarder(
    private val holder: BaseGameViewHolder,
    private val game: BaseGame?
) {
    operator fun invoke() = (holder as GameCategoryAdapter.CategoryHeaderHolder).bindGame(game)
}
