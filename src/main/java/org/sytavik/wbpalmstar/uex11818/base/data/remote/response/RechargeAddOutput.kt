package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

/** A reply of the API: success, msg and code; the screen that reads it adds the fields it uses. */
class RechargeAddOutput : BaseOutput() {
    /** The number of the order made. */
    var t: String? = null
}
