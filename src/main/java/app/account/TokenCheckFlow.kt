/*
 * Checks the saved login token. A blank token emits null without any request; otherwise the
 * account repository's checkToken result is emitted.
 */
package app.account

import kotlinx.coroutines.flow.FlowCollector
import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.LoginOutput

class TokenCheckFlow {
    suspend operator fun invoke(emitter: FlowCollector<LoginOutput?>) {
        val token = LoginManager.loadToken()
        val tokenCheckResult = if (token.isBlank()) {
            // 没有本地 Token 时直接返回空。
            null
        } else {
            val repository = AppViewModelFactory.instance().accountRepository
            // Exceptions from checkToken are not caught here and propagate to the caller.
            repository.checkToken(token)
        }
        // Exactly one value, possibly null, is emitted per invocation.
        emitter.emit(tokenCheckResult)
    }
}
