/*
 * Runs ConvertLoginOutput in the view model's coroutine scope so non-suspending callers can
 * publish a login response. invoke returns before the emission happens.
 */
package app.account

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.CommonLoginOutput

class LaunchLoginHandler(
    private val viewModel: AccountViewModel,
    private val output: CommonLoginOutput?
) {
    operator fun invoke() {
        viewModel.viewModelScope.launch {
            ConvertLoginOutput(viewModel, output)()
        }
    }
}
