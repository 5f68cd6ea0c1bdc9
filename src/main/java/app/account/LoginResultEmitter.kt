package app.account

import kotlinx.coroutines.CoroutineScope
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.CommonLoginOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult

/**
 * Cập nhật số từ output.t (0 nếu không có), emit vào loginEvents,
 * sau đó luôn emit lỗi vào userInfoState.
 */
class LoginResultEmitter(
    private val viewModel: AccountViewModel,
    private val output: CommonLoginOutput?,
    private val error: ErrorOutput,
) {

    suspend fun invoke(scope: CoroutineScope) {
        try {
            // A non-numeric t makes toInt() throw, and the catch then skips the loginEvents emit
            // as well.
            viewModel.setLoginFailCount(output?.t?.toInt() ?: 0)
            viewModel.loginEvents.emit(Any())
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // This sits outside the try, so userInfoState gets the error even when the try failed.
        viewModel.userInfoState.emit(RepoApiResult.Error(error))
    }
}
