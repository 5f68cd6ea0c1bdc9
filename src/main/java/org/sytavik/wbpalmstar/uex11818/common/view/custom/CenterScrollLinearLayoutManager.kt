/*
 * Replaces the inherited smooth scroll with a LinearSmoothScroller that ignores the snap
 * preference and aligns centres. Its speed is millisecondsPerInch divided by the screen's dpi, and
 * each call starts a new scroller for the given position.
 */
package org.sytavik.wbpalmstar.uex11818.common.view.custom

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/**
 * A LinearLayoutManager whose smooth scroll brings the target item to the middle of the list, at
 * [millisecondsPerInch] (higher is slower).
 */
class CenterScrollLinearLayoutManager(
    context: Context,
    orientation: Int,
    reverseLayout: Boolean,
    private val millisecondsPerInch: Float,
) : LinearLayoutManager(context, orientation, reverseLayout) {

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        val scroller = object : LinearSmoothScroller(recyclerView.context) {
            // Distance from the view's centre to the box's centre. Example: box 0..1000 and view
            // 900..1100 give 500 - 1000 = -500, moving the view 500 px toward the start so that it
            // ends centred.
            override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int =
                (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2)

            // Milliseconds per pixel: 100 ms per inch on a 400 dpi screen gives 0.25 ms per pixel.
            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float =
                millisecondsPerInch / displayMetrics.densityDpi
        }
        scroller.targetPosition = position
        startSmoothScroll(scroller)
    }
}
