package app.games.list

import android.widget.ImageView
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.BaseGame

class ToggleSelectedContinuation2(
    private val view: ImageView,
    private val adapter: GameCategoryAdapter,
    private val game: BaseGame,
) {

    fun run() {
        // Flips the icon's current state, so accepted taps alternate between on and off.
        val selected = !view.isSelected
        // The icon only changes when the callback accepts the new state.
        if (!adapter.onFavoriteClick(game, selected)) return
        view.isSelected = selected
    }
}
