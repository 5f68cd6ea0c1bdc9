package org.sytavik.wbpalmstar.uex11818.base.data.remote.request

/** A login: by account and password, by a valid code, or by a third-party channel. */
class LoginInput {
    var account: String? = null
    var password: String? = null
    var loginSrc: Int? = null
    var deviceSn: String? = null
    var appVersion: String? = null
    var validCodeIdentity: String? = null
    var validCode: String? = null
    var thirdLoginChannelName: String? = null
}
