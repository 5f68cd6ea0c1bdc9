package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

/** A page of the user's points bills (/point/pointBill): success, msg and code, and the bills. */
class PointBillOutput : BaseOutput() {
    var rows: List<PointBill>? = null
    var total: Int? = null
}

/** One change of the user's points: what it was for, the points (negative when spent) and when (ms). */
class PointBill {
    var id: String? = null
    var billName: String? = null
    var points: Double? = null
    var type: Int? = null
    var createTime: Long? = null
}
