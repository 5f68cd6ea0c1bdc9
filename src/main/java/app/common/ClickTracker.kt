package app.common

import android.util.Log
import android.view.View

/**
 * Records the clicks that the screens report. No analytics service is part of this build, so a
 * click is written to the log under the name of the view's id.
 */
object ClickTracker {
    fun track(view: View?) {
        if (view == null) return
        val name = if (view.id == View.NO_ID) view.javaClass.simpleName else
            runCatching { view.resources.getResourceEntryName(view.id) }.getOrDefault(view.id.toString())
        Log.d("ClickTracker", "click $name")
    }
}

fun trackClick(view: View?) = ClickTracker.track(view)

@JvmName("trackViewClick")
fun View?.trackClick() = ClickTracker.track(this)
