package org.sytavik.wbpalmstar.uex11818.base.data.remote.request

/** A login: by account and password, by a valid code, or by a third-party channel. */
class LoginInput {
    var account: String? = null
    var password: String? = null
    var loginSrc: Int? = null
    @set:JvmName("assignDeviceSn")
    var deviceSn: String? = null
    @set:JvmName("assignAppVersion")
    var appVersion: String? = null
    var validCodeIdentity: String? = null
    var validCode: String? = null
    var thirdLoginChannelName: String? = null
    var googleIdToken: String? = null
    var facebookAccessToken: String? = null
    var telegramAccessToken: String? = null
    /** Bind the third-party identity above to the account (see themed.setThirdChannelBinding). */
    var bindThirdChannel: Boolean? = null

    // Chained setters (version B's register screen builds its guest login this way).
    fun setLoginSrc(src: Int): LoginInput = apply { loginSrc = src }
    fun setDeviceSn(sn: String?): LoginInput = apply { deviceSn = sn }
    fun setAppVersion(version: String?): LoginInput = apply { appVersion = version }
}
