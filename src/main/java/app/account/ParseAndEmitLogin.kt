/*
 * Records a failed login: it stores the fail count, signals loginEvents, then always publishes the
 * error on userInfoState.
 */
package app.account

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.CommonLoginOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult

class ParseAndEmitLogin(
    private val viewModel: AccountViewModel,
    private val output: CommonLoginOutput?,
    private val error: ErrorOutput
) {
    suspend fun run() {
        try {
            // t carries the fail count as text. If toInt throws, the count keeps its previous
            // value and no login event is emitted.
            viewModel.loginFailCount = if (output != null && output.t != null) {
                output.t!!.toInt()
            } else 0
            viewModel.loginEvents.emit(value = Any())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        viewModel.userInfoState.emit(RepoApiResult.Error(error))
    }
}
