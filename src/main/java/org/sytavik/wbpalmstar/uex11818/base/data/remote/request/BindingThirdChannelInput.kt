package org.sytavik.wbpalmstar.uex11818.base.data.remote.request

/** Links a third-party account to the user; only the token of the named channel is filled. */
class BindingThirdChannelInput {
    var thirdLoginChannelName: String? = null
    var telegramAccessToken: String? = null
    var googleIdToken: String? = null
    var facebookAccessToken: String? = null
}
