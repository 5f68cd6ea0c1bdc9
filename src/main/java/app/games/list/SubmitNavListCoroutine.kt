/*
 * Submits game categories to a GameCateAdapter, then launches a job marking each row changed with
 * an empty payload.
 */
package app.games.list

import app.home.gamecate.GameCateAdapter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.NavGameInfoOutput

private suspend fun CoroutineScope.submitNavListCoroutine(
    adapter: GameCateAdapter,
    list: List<NavGameInfoOutput.GameCate>
) {
    adapter.submitList(list)
    launch {
        // Example: with itemCount 5, rows 0 through 4 are notified.
        adapter.notifyItemRangeChanged(0, adapter.itemCount, Any())
    }
}
