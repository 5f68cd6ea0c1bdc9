package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

/** The answer to a withdrawal request: t = the order number. */
class WithdrawAddOutput : BaseOutput() {
    var t: String? = null
}
