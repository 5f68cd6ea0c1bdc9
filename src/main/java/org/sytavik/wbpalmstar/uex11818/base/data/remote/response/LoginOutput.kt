package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData

/** The answer to a login or register: who signed in and the session token ("t"). */
class LoginOutput : BaseResponseData() {
    var t: Data? = null

    class Data {
        var userId: Long? = null
        var userName: String? = null
        var nickName: String? = null
        var iconUrl: String? = null
        var token: String? = null
        var platformId: Long? = null
        var rechLevel: String? = null
        var password: String? = null
    }
}
