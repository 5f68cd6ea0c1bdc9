/*
 * Wraps registration in a flow that calls the repository and emits its one result on each
 * collection.
 */
package app.account

import kotlinx.coroutines.flow.flow
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.RegisterInput

class RegisterFlow(
    private val viewModel: AccountViewModel,
    private val input: RegisterInput
) {
    fun build() = flow {
        emit(viewModel.repository.register(input))
    }
}
