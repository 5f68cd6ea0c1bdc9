/*
 * Casts the holder to CategoryViewHolder and calls bindComingSoon when invoked.
 */
package app.games.list

import app.home.game.BaseGameViewHolder

class MenuResetForwarder(private val holder: BaseGameViewHolder) {
    operator fun invoke() {
        (holder as GameCategoryAdapter.CategoryViewHolder).bindComingSoon()
    }
}
