package org.sytavik.wbpalmstar.uex11818.base.data.remote.request

/**
 * A page of the funding details of one bill type between two days: plain dates ("yyyy-MM-dd",
 * startTime/endTime) or, for the operation amounts, epoch milliseconds (the same keys as numbers).
 */
class UserBillInput {
    val bodyParams = mutableMapOf<String, Any>()

    fun setPage(page: Int) = apply { bodyParams["page"] = page }
    fun setPageSize(pageSize: Int) = apply { bodyParams["pageSize"] = pageSize }
    fun setTranType(tranType: Int) = apply { bodyParams["tranType"] = tranType }
    fun setStartTime(startTime: String) = apply { bodyParams["startTime"] = startTime }
    fun setEndTime(endTime: String) = apply { bodyParams["endTime"] = endTime }
    fun setLongStartTime(startTime: Long) = apply { bodyParams["startTime"] = startTime }
    fun setLongEndTime(endTime: Long) = apply { bodyParams["endTime"] = endTime }

    fun toMap(): Map<String, Any> = bodyParams.toMap()
}
