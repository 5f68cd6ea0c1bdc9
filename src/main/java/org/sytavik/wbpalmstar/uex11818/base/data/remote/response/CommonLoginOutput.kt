package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData

/**
 * A login-like answer whose "t" is text: the login data as JSON on success, a count or a message
 * otherwise.
 */
class CommonLoginOutput : BaseResponseData() {
    var t: String? = null
}
