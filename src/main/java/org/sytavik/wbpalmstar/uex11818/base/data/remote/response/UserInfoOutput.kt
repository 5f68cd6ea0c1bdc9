package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData

/**
 * The signed-in user's profile ("t"). The *Status fields read "0" unset, "1" bound or set and "2"
 * verified; testFlag 1 is a guest (trial) account; setted 1 means the nickname was set once.
 */
class UserInfoOutput : BaseResponseData() {
    var t: Data? = null

    /** The reply's success flag, as the profile screens read it. */
    val success: Boolean get() = isSuccess

    class Data {
        var userId: Long? = null
        var userName: String? = null
        var nickName: String? = null
        var fullName: String? = null
        var iconUrl: String? = null
        var phone: String? = null
        var validPhone: String? = null
        var email: String? = null
        var dateOfBirth: String? = null
        var setted: Int? = null
        var testFlag: Int? = null
        var updatePayPw: Int? = null
        var hideInfo: String? = null
        var isModfiyOdds: String? = null
        var phoneVerifyStatus: String? = null
        var emailVerifyStatus: String? = null
        var birthVerifyStatus: String? = null
        var googleCodeKeyBindStatus: String? = null
        var googleBindStatus: String? = null
        var facebookBindStatus: String? = null
        var userRebateList: List<UserRebate>? = null
    }

    /** The user's rebate rate on one game category. */
    class UserRebate {
        var cateId: Long? = null
        var rebate: Double? = null
    }
}
