/*
 * Strips every space and all trailing slashes before forwarding.
 */
package app.account

import kotlinx.coroutines.flow.FlowCollector

class TrimSlashCollector(
    private val collector: FlowCollector<String>
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        // Example: "a b//" becomes "ab".
        collector.emit(value.replace(" ", "").replace(Regex("/+$"), ""))
    }
}
