package org.sytavik.wbpalmstar.uex11818.base.ui.common.component.recyclerview

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/**
 * A LinearLayoutManager whose pages the program turns (smoothScrollToPosition, quickly) while the
 * user's own swipes can be turned off (setScrollEnabled(false)); reset() brings the next turn back
 * to the quick speed after a scroll slowed it down.
 */
class SpeedyLinearLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout) {

    private var scrollEnabled = true
    private var millisPerInch = FAST_MILLIS_PER_INCH

    fun setScrollEnabled(enabled: Boolean) {
        scrollEnabled = enabled
    }

    fun reset() {
        millisPerInch = FAST_MILLIS_PER_INCH
    }

    override fun canScrollHorizontally(): Boolean = (scrollEnabled || isSmoothScrolling) && super.canScrollHorizontally()

    override fun canScrollVertically(): Boolean = (scrollEnabled || isSmoothScrolling) && super.canScrollVertically()

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        val speed = millisPerInch
        val scroller = object : LinearSmoothScroller(recyclerView.context) {
            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float = speed / displayMetrics.densityDpi
        }
        scroller.targetPosition = position
        startSmoothScroll(scroller)
    }

    private companion object {
        const val FAST_MILLIS_PER_INCH = 10f
    }
}
