package ext

import androidx.recyclerview.widget.RecyclerView

/** The adapter position of the last item (-1 when the list is empty or has no adapter). */
fun RecyclerView.getLastPosition(): Int = (adapter?.itemCount ?: 0) - 1
