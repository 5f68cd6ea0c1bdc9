/*
 * Always throws "No Available Default Domain" and emits no domain.
 */
package app.account

import kotlinx.coroutines.flow.FlowCollector

class DefaultDomainLookup {
    suspend fun invoke(collector: FlowCollector<String>): Unit = throw Exception("No Available Default Domain")
}
