/*
 * Wraps GoogleCodeApi in three suspend calls with no state; the code and password are packed into
 * the request objects here, so callers pass plain strings.
 */
package org.sytavik.wbpalmstar.uex11818.base.model.repository

import app.api.GoogleCodeApi
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.BindGoogleCodeInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.UnBindGoogleCodeInput

/** Google Authenticator of the signed-in user: its secret key, binding and unbinding. */
class GoogleBindRepository(private val api: GoogleCodeApi) {

    suspend fun getGoogleCode() = api.getGoogleCodeKey()

    /**
     * Binding and unbinding take the same two strings in the same order: code first, then
     * password.
     */
    suspend fun bindGoogleCode(code: String, password: String) = api.bindGoogleCode(BindGoogleCodeInput(code, password))

    suspend fun unBindGoogleCode(code: String, password: String) = api.unbindGoogleCode(UnBindGoogleCodeInput(code, password))
}
