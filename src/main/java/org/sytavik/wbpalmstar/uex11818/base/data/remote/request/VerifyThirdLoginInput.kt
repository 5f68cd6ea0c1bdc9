package org.sytavik.wbpalmstar.uex11818.base.data.remote.request

/** A third-party sign-in to check: the channel and the token it gave. */
class VerifyThirdLoginInput(
    var channel: String? = null,
    var token: String? = null,
    var idToken: String? = null,
)
