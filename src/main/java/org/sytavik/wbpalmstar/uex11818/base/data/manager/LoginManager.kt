package org.sytavik.wbpalmstar.uex11818.base.data.manager

import android.content.Context
import app.appearance.ThemeManager

/**
 * Who is signed in: the session token (kept across starts) and what the user's data says about
 * the account. A guest (test) account is signed in but is not a user.
 */
object LoginManager {

    private const val PREFS = "login"
    private const val KEY_TOKEN = "token"

    private fun prefs() = ThemeManager.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun saveToken(token: String?) {
        prefs().edit().putString(KEY_TOKEN, token.orEmpty()).apply()
    }

    fun loadToken(): String = prefs().getString(KEY_TOKEN, null).orEmpty()

    fun removeToken() {
        prefs().edit().remove(KEY_TOKEN).apply()
    }

    @get:JvmName("loggedIn")
    val isLogin: Boolean get() = loadToken().isNotBlank()

    fun isLogin(): Boolean = isLogin

    @get:JvmName("guestLoggedIn")
    val isGuestLogin: Boolean get() = isLogin && UserDataManager.userInfo.testFlag == 1

    fun isGuestLogin(): Boolean = isGuestLogin

    @get:JvmName("userLoggedIn")
    val isUserLogin: Boolean get() = isLogin && !isGuestLogin

    fun isUserLogin(): Boolean = isUserLogin

    fun isHideInfo(): Boolean = UserDataManager.userInfo.hideInfo == "1"

    @get:JvmName("googleAuthBound")
    val isBindGoogleAuth: Boolean get() = UserDataManager.userInfo.googleCodeKeyBindStatus == "1"

    fun isBindGoogleAuth(): Boolean = isBindGoogleAuth

    val isGoogleBined: Boolean get() = UserDataManager.userInfo.googleBindStatus == "1"

    val isFacebookBined: Boolean get() = UserDataManager.userInfo.facebookBindStatus == "1"

    /** A deposit needs a bank card first when the platform asks for one and the user has none. */
    fun isRechargeCheckBankCard(): Boolean =
        isUserLogin && AppConfigManager.appConfig.rechargeCheckBankCard == "1" && !UserDataManager.isHasBindBankCard
}
