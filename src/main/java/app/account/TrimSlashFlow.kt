package app.account

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Remove spaces and trailing slashes from URL
class TrimSlashFlow(private val source: Flow<String>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        // "///" or "  " comes out empty, which this flow still emits.
        source.collect(TrimSlashCollector(collector))
    }
}
