package org.sytavik.wbpalmstar.uex11818.base.data.remote.request

/** A new account and the details the platform's register form asks for. */
class RegisterInput {
    var userName: String? = null
    var password: String? = null
    var loginSrc: Int? = null
    var deviceSn: String? = null
    var ticket: String? = null
    var fullName: String? = null
    var birthDay: String? = null
    var fundPwd: String? = null
    var email: String? = null
    var phone: String? = null
    var QQ: String? = null
    var wechat: String? = null
    var zalo: String? = null
    var facebook: String? = null
    var whatsapp: String? = null
    var telegram: String? = null
    var inviteCode: String? = null
    var superId: String? = null
    var validCodeIdentity: String? = null
    var validCode: String? = null
    var securityCode: String? = null
    var thirdLoginChannelName: String? = null
    var facebookAccessToken: String? = null
    var googleIdToken: String? = null
    var telegramAccessToken: String? = null
    /** Bind the third-party identity above to the account (see themed.setThirdChannelBinding). */
    var bindThirdChannel: Boolean? = null
}

/** The invite code the user typed; sent even when empty. */
fun RegisterInput.setInviteCodeParameter(code: String) {
    inviteCode = code
}
