package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

/** The server's clock in epoch milliseconds ("t"). */
class ServerTimeOutput : BaseOutput() {
    var t: Long? = null
}
