/*
 * Passes the stored index to the holder's bindPosition when invoked.
 */
package app.games.list

import app.home.game.BaseGameViewHolder

class ItemIndexForwarder(private val holder: BaseGameViewHolder, private val index: Int) {
    operator fun invoke() = holder.bindPosition(index)
}
