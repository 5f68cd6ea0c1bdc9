package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

/** A records total (deposits or withdrawals): t = the sum. */
class HistoryResultOutput : BaseOutput() {
    var t: Double? = null
}
