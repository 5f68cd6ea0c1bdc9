/*
 * Asks the task view model to resolve a coordinate pair from the adapter's current items, then
 * passes both halves to onAwardUpdated on the main dispatcher.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.missioncenter

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoadCoordinatesCoroutine(private val activity: RewardRecoveryActivity) : suspend (CoroutineScope) -> Unit {

    suspend fun loadCoordinates() {
        // Runs on whichever dispatcher launched this coroutine; only the UI update below is
        // switched to Main.
        val pair = activity.getTaskViewModel().resolveCoordinates(activity.getAdapter().currentItems())
        withContext(Dispatchers.Main) {
            activity.onAwardUpdated(pair.first, pair.second)
        }
    }

    override suspend fun invoke(scope: CoroutineScope) {
        loadCoordinates()
    }
}
