package vw

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import display.density
import java.util.WeakHashMap
import kotlin.math.roundToInt

/** Spacing of the deposit screens' horizontal lists. */
class RecyclerDecorator {

    /** 8 dp between the items of [recyclerView]. */
    fun attachItemSpacing(recyclerView: RecyclerView) {
        val space = (8 * density()).roundToInt()
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                if (parent.getChildAdapterPosition(view) > 0) outRect.left = space
            }
        })
    }

    /**
     * When [even] is set, the items share the list's width equally (a short carousel fills the
     * row); otherwise they keep their own width. Replaces an earlier call's spacing.
     */
    fun attachEvenSpacing(recyclerView: RecyclerView, even: Boolean) {
        for (i in recyclerView.itemDecorationCount - 1 downTo 0) {
            val decoration = recyclerView.getItemDecorationAt(i)
            if (decoration is EvenSpacing) {
                decoration.restoreWidths()
                recyclerView.removeItemDecorationAt(i)
            }
        }
        if (even) recyclerView.addItemDecoration(EvenSpacing())
    }

    private class EvenSpacing : RecyclerView.ItemDecoration() {
        private val ownWidths = WeakHashMap<View, Int>()

        fun restoreWidths() {
            for ((view, width) in ownWidths) view.layoutParams = view.layoutParams.apply { this.width = width }
            ownWidths.clear()
        }

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val count = parent.adapter?.itemCount ?: return
            if (count == 0 || parent.width == 0) return
            val width = parent.width / count
            ownWidths.getOrPut(view) { view.layoutParams.width }
            view.layoutParams = view.layoutParams.apply { this.width = width }
        }
    }
}
