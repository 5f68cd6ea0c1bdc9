package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

import com.squareup.moshi.JsonClass

/** The answer to a captcha check; "t" is the ticket a later request sends. */
@JsonClass(generateAdapter = true)
class CaptchaVerifyOutput : BaseOutput() {
    var t: String? = null
}
