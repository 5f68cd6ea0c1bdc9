/*
 * Puts a gap above every record except the first, so gaps appear only between rows.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.normal.thirdrebate

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import display.DensityUtils
import kotlin.math.roundToInt

/** A 1 dp gap between the rebate records. */
class ThirdRebateItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Skips position 0 and views without a position (negative); e.g. density 2.75 gives 3 px,
        // 0.75 gives 1 px.
        if (parent.getChildAdapterPosition(view) > 0) outRect.top = DensityUtils.getDensity().roundToInt().coerceAtLeast(1)
    }
}
