/*
 * Gives each RecyclerView item 4dp of left and right spacing, and widens the outer edge of the
 * first and last items to 12dp.
 */
package app.cards

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.roundToInt
import display.DensityUtils

class HorizontalSpacingDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        // A one-item list is both first and last, so it gets 12dp on each side.
        val position = parent.getChildAdapterPosition(view)
        // 第一项左侧 12dp，其余 4dp
        val margin =
            if (position == 0) {
                12 * DensityUtils.density()
            } else {
                4 * DensityUtils.density()
            }
        // A positive margin under one pixel is raised to 1 before rounding, so it never disappears
        // on low-density screens.
        outRect.left = (if (margin > 0 && margin < 1) 1f else margin).roundToInt()

        // 最后一项右侧 12dp，其余 4dp
        val rightMargin = if (position == parent.adapter?.itemCount?.minus(1)) {
            12 * DensityUtils.density()
        } else {
            4 * DensityUtils.density()
        }
        outRect.right = (if (rightMargin > 0 && rightMargin < 1) 1f else rightMargin).roundToInt()
    }
}
