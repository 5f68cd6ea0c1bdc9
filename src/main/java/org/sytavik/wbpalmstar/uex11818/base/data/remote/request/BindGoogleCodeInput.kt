package org.sytavik.wbpalmstar.uex11818.base.data.remote.request

/** Binds Google Authenticator: a code from the authenticator and the (encoded) login password. */
class BindGoogleCodeInput(
    var googleCode: String? = null,
    var password: String? = null,
)
