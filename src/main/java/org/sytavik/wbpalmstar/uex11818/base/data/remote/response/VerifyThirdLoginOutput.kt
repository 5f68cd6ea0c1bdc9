package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

/**
 * The answer to a third-party sign-in check ("t"): status "1" signed in (tokenInfo is the login
 * data), "2" unknown to the platform (go on to register), "0" refused.
 */
class VerifyThirdLoginOutput : BaseOutput() {
    var t: Data? = null

    class Data {
        var status: String? = null
        var tokenInfo: LoginOutput.Data? = null
    }
}
