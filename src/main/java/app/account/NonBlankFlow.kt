/*
 * Wraps a source so that each collection routes values through NonBlankCollector, dropping blank
 * strings.
 */
package app.account

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Filter out blank URLs
class NonBlankFlow(private val source: Flow<String>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        source.collect(NonBlankCollector(collector))
    }
}
