/*
 * Always throws an exception with message "No Available Config" and never emits to the collector.
 */
package app.account

import kotlinx.coroutines.flow.FlowCollector

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.ConfigOutput

class AvailableConfigLookup {
    suspend fun invoke(collector: FlowCollector<Pair<String, ConfigOutput>>): Unit = throw Exception("No Available Config")
}
