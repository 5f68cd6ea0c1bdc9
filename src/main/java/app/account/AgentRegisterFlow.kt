/*
 * Wraps agent registration in a flow that emits the repository's single result.
 */
package app.account

import kotlinx.coroutines.flow.flow
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.RegisterAgentInput

class AgentRegisterFlow(
    private val viewModel: AccountViewModel,
    private val input: RegisterAgentInput
) {
    /**
     * Nothing runs until the flow is collected, and each collection calls the repository again.
     */
    fun build() = flow {
        emit(viewModel.repository.registerAgent(input))
    }
}
