package org.sytavik.wbpalmstar.uex11818.base.data.remote.request

/** Unbinds Google Authenticator: a current code from the authenticator and the (encoded) login password. */
class UnBindGoogleCodeInput(
    var googleCode: String? = null,
    var password: String? = null,
)
