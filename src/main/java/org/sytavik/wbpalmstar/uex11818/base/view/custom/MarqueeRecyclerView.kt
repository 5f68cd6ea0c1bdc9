/*
 * Scrolls itself 2 px to the right every 30 ms, about 67 px per second, through a runnable posted
 * on the view. Once it cannot scroll further right, it jumps back to the first item without
 * animation. startMarquee does nothing while running, stopMarquee clears the flag and the pending
 * post, and detaching stops it.
 */
package org.sytavik.wbpalmstar.uex11818.base.view.custom

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** The home marquee: a one-line list of messages that creeps sideways while it is started. */
class MarqueeRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : RecyclerView(context, attrs) {

    private var running = false
    private val step = object : Runnable {
        override fun run() {
            if (!running) return
            // When the messages fit the width, canScrollHorizontally is false, so each tick just
            // scrolls to position 0 again.
            if (canScrollHorizontally(1)) scrollBy(2, 0) else scrollToPosition(0)
            postDelayed(this, STEP_MS)
        }
    }

    init {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    }

    val isMarqueeRunning: Boolean get() = running

    fun startMarquee() {
        if (running) return
        running = true
        postDelayed(step, STEP_MS)
    }

    fun stopMarquee() {
        running = false
        removeCallbacks(step)
    }

    override fun onDetachedFromWindow() {
        stopMarquee()
        super.onDetachedFromWindow()
    }

    private companion object {
        const val STEP_MS = 30L
    }
}
