/*
 * Error handler that logs the user out locally and then emits the fixed config, so the stream ends
 * with a value instead of the error.
 */
package app.account

import kotlinx.coroutines.flow.FlowCollector
import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.ConfigOutput

class LogoutFlow(private val config: ConfigOutput) {
    suspend operator fun invoke(collector: FlowCollector<ConfigOutput>, error: Throwable) {
        // 请求失败时清除本地登录信息。
        UserDataManager.clear()
        // The error argument is never inspected, and all local login state is cleared before the
        // emit.
        UserDataManager.setLoginData(null)
        LoginManager.removeToken()
        collector.emit(config)
    }
}
