package recycler

import androidx.recyclerview.widget.RecyclerView

/** Sets how the list shows the edge when scrolled past its ends ([RecyclerView.OVER_SCROLL_IF_CONTENT_SCROLLS] = 1). */
fun RecyclerView.configureScroll(overScrollMode: Int) {
    this.overScrollMode = overScrollMode
}
