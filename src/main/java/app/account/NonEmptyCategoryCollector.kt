/*
 * Forwards a category downstream only if its gameCates list has at least one entry.
 */
package app.account

import kotlinx.coroutines.flow.FlowCollector
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ThirdGameOutput

internal class NonEmptyCategoryCollector(
    private val collector: FlowCollector<ThirdGameOutput.GameCategory>
) : FlowCollector<ThirdGameOutput.GameCategory> {
    override suspend fun emit(value: ThirdGameOutput.GameCategory) {
        // Empty categories are dropped and never reach the downstream collector.
        if (value.gameCates.isNotEmpty()) {
            collector.emit(value)
        }
    }
}
