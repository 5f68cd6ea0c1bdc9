/*
 * Saves the login payload of a login response into UserDataManager.
 */
package app.account

import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.LoginOutput

class LoginDataSaver {
    // 校验登录响应的成功标记与数据主体。
    suspend fun invokeWithLoginOutput(output: LoginOutput) {
        // A failure flag or a null payload throws before anything is stored.
        if (!output.isSuccess || output.t == null) {
            throw Exception("Check Token Failed.")
        }
        UserDataManager.setLoginData(output.t)
    }
}
