package org.sytavik.wbpalmstar.uex11818.base.data.remote.request

/** Asks for the third-party sign-in channels of a platform ("" for all). */
data class GetThirdLoginChannelConfigInput(
    val thirdChannel: String? = null
)
