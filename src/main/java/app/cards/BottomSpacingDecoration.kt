/*
 * Adds an 8dp gap below every RecyclerView item except the last, converting dp to pixels with the
 * screen density.
 */
package app.cards

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.roundToInt
import display.DensityUtils

/**
 * 设置底部的间距
 */
class BottomSpacingDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val position = parent.getChildAdapterPosition(view)
        // With a null adapter the comparison is false, so the gap still applies.
        val bottomMarginPx = if (position == parent.adapter?.itemCount?.minus(1)) {
            // 对于最后一个项目，不设置底部边距
            0
        } else {
            // 对于其他项目，设置底部边距，这里假设底部边距为8dp
            val bottomMarginDp = 8 * DensityUtils.density()
            // A positive value under one pixel is raised to 1 so the gap never rounds to zero; for
            // example, density 0.1 gives 0.8, which becomes 1.
            val bottomMarginPxF = if(bottomMarginDp > 0 && bottomMarginDp < 1) 1f else bottomMarginDp

            bottomMarginPxF.roundToInt()
        }
        outRect.bottom = bottomMarginPx

    }
}
