package org.sytavik.wbpalmstar.uex11818.base.data.remote.request

/** The personal details the user sets for deposits and withdrawals; only what is set is sent. */
class SettingUserInfoInput {
    var fullName: String? = null
    var phone: String? = null
    var email: String? = null
}
