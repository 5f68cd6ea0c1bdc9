/*
 * Hands the games to the adapter, then redraws every row.
 */
package app.games.list

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.BaseGame

private suspend fun CoroutineScope.submitAndNotifyCoroutine(adapter: GameCategoryAdapter, list: List<BaseGame>) {
    adapter.submitGames(list)
    // This is a child job in the receiver scope, so itemCount is read when it runs, not at
    // submission.
    launch {
        adapter.notifyItemRangeChanged(0, adapter.itemCount, Any())
    }
}
