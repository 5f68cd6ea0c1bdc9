/*
 * Passes the chosen game to the adapter's onItemClick handler when run is called.
 */
package app.games.list

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.BaseGame

class SelectGameContinuation(
    private val game: BaseGame,
    private val adapter: GameCategoryAdapter,
) {

    fun run() {
        adapter.onItemClick(game)
    }
}
