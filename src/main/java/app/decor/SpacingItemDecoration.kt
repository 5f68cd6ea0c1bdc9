/*
 * Adds fixed dp margins around each RecyclerView item: 28 left, 16 right and 4 bottom. The top
 * margin is 4, except 8 for the first item. Because one item's bottom margin meets the next item's
 * top margin, neighbouring items sit 8 dp apart.
 */
package app.decor

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import display.DensityUtils
import math.MathUtils
class SpacingItemDecoration() : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)

        val position = parent.getChildAdapterPosition(view)

        // A view without an adapter position reports NO_POSITION (-1) and gets the 4 dp top
        // margin. At density 2.0 the first item's top margin is 16 px.
        if (position == 0) {
            outRect.top = dpToPx(8)
        } else {
            outRect.top = dpToPx(4)
        }

        outRect.left = dpToPx(28)
        outRect.right = dpToPx(16)
        outRect.bottom = dpToPx(4)
    }

    // Scales a dp value by the screen density; a positive result below one pixel becomes one pixel
    private fun dpToPx(dp: Int): Int {
        var px = dp * DensityUtils.density()
        if (px > 0f && px < 1f) {
            px = 1f
        }
        return MathUtils.roundToInt(px)
    }
}
