package decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing for a grid: [horizontalSpacePx] between columns and [verticalSpacePx] between rows,
 * [startSpacePx] and [endSpacePx] at the two side edges, [topSpacePx] above the first row and
 * [bottomSpacing] below the last one (all in px). Every item gets the same share of the horizontal
 * space, so the columns stay equally wide.
 */
class GridSpacingDecoration(
    private val horizontalSpacePx: Int,
    private val verticalSpacePx: Int,
    private val startSpacePx: Int = 0,
    private val topSpacePx: Int = 0,
    private val endSpacePx: Int = startSpacePx,
    private val bottomSpacing: Int = 0
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val spanCount = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        val itemCount = parent.adapter?.itemCount ?: 0
        val column = position % spanCount
        // Each item's share of the edges and gaps; the left offset grows by (gap - share) per column.
        val share = (startSpacePx + endSpacePx + horizontalSpacePx * (spanCount - 1)).toFloat() / spanCount
        val left = startSpacePx + column * (horizontalSpacePx - share)
        outRect.left = Math.round(left)
        outRect.right = Math.round(share - left)
        val row = position / spanCount
        val lastRow = (itemCount - 1).coerceAtLeast(0) / spanCount
        outRect.top = if (row == 0) topSpacePx else verticalSpacePx
        outRect.bottom = if (row == lastRow) bottomSpacing else 0
    }
}
