/*
 * Spaces bet items in a row. The first and last items get 8dp on their outer side, inner edges get
 * 2dp, and each item gets 2dp below.
 */
package org.sytavik.wbpalmstar.uex11818.ui.game.live.bet

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.common.DimenUtils

class BetItemSpacingDecoration(
    private val recyclerView: RecyclerView
) : RecyclerView.ItemDecoration() {
    
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        // For a view being removed this can be RecyclerView.NO_POSITION (-1), which falls into the
        // 2dp branches.
        val position = parent.getChildAdapterPosition(view)
        
        outRect.left = if (position == 0) {
            DimenUtils.dp(8)
        } else {
            DimenUtils.dp(2)
        }
        
        // The adapter comes from the constructor's recyclerView, not from parent. Without an
        // adapter, right and bottom keep what super set. With 4 items, item 0 gets left 8dp and
        // right 2dp, and item 3 gets left 2dp and right 8dp.
        val adapter = recyclerView.adapter
        if (adapter != null) {
            outRect.right = if (position == adapter.itemCount - 1) {
                DimenUtils.dp(8)
            } else {
                DimenUtils.dp(2)
            }
            
            outRect.bottom = DimenUtils.dp(2)
        }
    }
}
