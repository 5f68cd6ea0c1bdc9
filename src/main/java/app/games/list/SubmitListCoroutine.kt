/*
 * Passes baseGames to submitGames, then refreshes all rows in a launched job.
 */
package app.games.list

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.BaseGame

private suspend fun CoroutineScope.submitListCoroutine(adapter: GameCategoryAdapter, baseGames: List<BaseGame>) {
    adapter.submitGames(baseGames)
    // The caller returns without waiting, and the job runs on the receiver scope's dispatcher.
    launch {
        adapter.notifyItemRangeChanged(0, adapter.itemCount, Any())
    }
}
