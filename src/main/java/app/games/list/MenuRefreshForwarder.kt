/*
 * Casts the holder to CategoryHeaderHolder and calls showComingSoon on invoke.
 */
package app.games.list

import app.home.game.BaseGameViewHolder

class MenuRefreshForwarder(private val holder: BaseGameViewHolder) {
    operator fun invoke() = (holder as GameCategoryAdapter.CategoryHeaderHolder).showComingSoon()
}
