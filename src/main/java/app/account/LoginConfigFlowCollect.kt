/*
 * Collects the login flow through LoginConfigCollector, so the caller's collector gets the stored
 * config once per login value; invoke suspends until that flow completes, and its errors
 * propagate.
 */
package app.account

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.LoginOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.ConfigOutput

class LoginConfigFlowCollect(
    private val flow: Flow<LoginOutput>,
    private val output: ConfigOutput,
) {
    suspend operator fun invoke(collector: FlowCollector<ConfigOutput>) {
        flow.collect(LoginConfigCollector(collector, output))
    }
}
