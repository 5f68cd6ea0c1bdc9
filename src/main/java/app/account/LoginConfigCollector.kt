/*
 * Adapts a ConfigOutput collector to accept LoginOutput values: each login value is ignored and
 * the fixed config given at construction is emitted in its place.
 */
package app.account

import kotlinx.coroutines.flow.FlowCollector
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.LoginOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.ConfigOutput

class LoginConfigCollector(
    private val collector: FlowCollector<ConfigOutput>,
    private val config: ConfigOutput,
) : FlowCollector<LoginOutput> {
    override suspend fun emit(value: LoginOutput) {
        collector.emit(config)
    }
}
