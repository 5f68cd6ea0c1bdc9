/*
 * Passes on only strings that are not blank.
 */
package app.account

import kotlinx.coroutines.flow.FlowCollector

class NonBlankCollector(
    private val collector: FlowCollector<String>
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        // Strings of only whitespace, like "  ", are dropped as well as empty ones.
        if (value.isNotBlank()) collector.emit(value)
    }
}
