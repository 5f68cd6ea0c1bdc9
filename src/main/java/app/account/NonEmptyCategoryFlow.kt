/*
 * Gives an upstream category flow a filter: each collect runs the upstream through a new
 * NonEmptyCategoryCollector. Only categories with a non-empty gameCates list get through.
 */
package app.account

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ThirdGameOutput

internal class NonEmptyCategoryFlow(private val upstream: Flow<ThirdGameOutput.GameCategory>) : Flow<ThirdGameOutput.GameCategory> {
    override suspend fun collect(collector: FlowCollector<ThirdGameOutput.GameCategory>) {
        upstream.collect(NonEmptyCategoryCollector(collector))
    }
}
