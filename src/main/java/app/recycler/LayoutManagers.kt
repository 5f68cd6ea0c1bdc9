package app.recycler

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** A horizontal list in [rows] rows (1: a single row). */
fun RecyclerView.setupLayoutManager(rows: Int) {
    layoutManager = GridLayoutManager(context, rows, RecyclerView.HORIZONTAL, false)
}
