package org.sytavik.wbpalmstar.uex11818.base.data.remote.request

/** A solved captcha to verify. */
class CaptchaVerifyInput {
    var captchaAppId: String? = null
    var platformCode: String? = null
    var randstr: String? = null
    var ticket: String? = null
}
