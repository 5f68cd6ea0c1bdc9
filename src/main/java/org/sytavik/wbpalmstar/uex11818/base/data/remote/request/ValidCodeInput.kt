package org.sytavik.wbpalmstar.uex11818.base.data.remote.request

/** Asks for a new picture code; lastIdentity names the one it replaces. */
class ValidCodeInput {
    var lastIdentity: String? = null
        @JvmName("assignLastIdentity") set

    fun setLastIdentity(identity: String?): ValidCodeInput = apply { lastIdentity = identity }
}
