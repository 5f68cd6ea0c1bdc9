/*
 * Puts 10 dp of space above every list item except the first and below the last one. The
 * conversion to pixels rounds the result, and raises tiny positive values to one pixel.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.missioncenter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.roundToInt
import display.DensityUtils

/**
 * 控制item间距
 */
class SpacingDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val position = parent.getChildAdapterPosition(view)
        if (position != 0) {
            outRect.top = 10.dp2px()
        }

        // When there is only one item, position 0 is also the last, so it gets only the bottom
        // gap.
        if (position == state.itemCount - 1) {
            outRect.bottom = 10.dp2px()
        }
    }
}

/**
 * dp转px，结果在(0, 1)之间时取1
 */
private fun Int.dp2px(): Int {
    val px = this * DensityUtils.density()
    // At density 0.05, 10 dp is 0.5 px and becomes 1; at density 2.75 it is 27.5 px and rounds to
    // 28.
    return (if (px > 0f && px < 1f) 1f else px).roundToInt()
}
