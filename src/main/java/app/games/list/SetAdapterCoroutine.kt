/*
 * Swaps in the adapter; as a view change, call it on the main thread.
 */
package app.games.list

import androidx.recyclerview.widget.RecyclerView

private suspend fun setAdapterCoroutine(recyclerView: RecyclerView, adapter: RecyclerView.Adapter<*>) {
    recyclerView.adapter = adapter
}
