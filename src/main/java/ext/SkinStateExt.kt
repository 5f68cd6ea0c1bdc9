package ext

import android.content.Context
import android.graphics.drawable.StateListDrawable
import android.widget.ImageView
import kotlinx.coroutines.CoroutineExceptionHandler
import logging.AppLogger

/** The skin's colour named [name] (e.g. "skinPrimaryBlue"), null when the app has none. */
fun Context.skinColor(name: String): Int? = getColorByName(name)

/**
 * Shows [selected] while the view is selected and [normal] otherwise; both are loaded (URL or
 * resource) and put into one state list.
 */
fun ImageView.loadStateImage(selected: Any?, normal: Any?) {
    val states = StateListDrawable()
    loadImage(selected, onSuccess = { s ->
        post {
            loadImage(normal, onSuccess = { n ->
                states.addState(intArrayOf(android.R.attr.state_selected), s)
                states.addState(intArrayOf(), n)
                // Posted: Glide puts n itself into the view right after this callback returns.
                post { setImageDrawable(states) }
            })
        }
    })
}

/** A handler that logs what a screen's background coroutine throws instead of crashing. */
fun defaultExceptionHandler() = CoroutineExceptionHandler { _, e -> AppLogger.error(e) }
