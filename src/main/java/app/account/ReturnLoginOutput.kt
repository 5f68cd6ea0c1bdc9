/*
 * Suspending wrapper that returns its constructor's LoginOutput unchanged.
 */
package app.account

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.LoginOutput

class ReturnLoginOutput(
    private val loginOutput: LoginOutput
) {
    suspend operator fun invoke(): LoginOutput {
        return loginOutput
    }
}
