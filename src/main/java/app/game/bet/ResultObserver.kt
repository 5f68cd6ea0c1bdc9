/*
 * Passes each observed style event to handleEvent, which casts its data to a map.
 */
package app.game.bet

import androidx.lifecycle.Observer
import ui.style.StyleEvent

internal class ResultObserver : Observer<StyleEvent> {
    fun handleEvent(event: StyleEvent) {
        // Data that is not a HashMap throws ClassCastException.
        val result = (event.data as HashMap<String, String>)
    }

    override fun onChanged(value: StyleEvent) {
        handleEvent(value)
    }
}
