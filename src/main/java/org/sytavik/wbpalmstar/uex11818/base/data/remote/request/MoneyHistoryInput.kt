package org.sytavik.wbpalmstar.uex11818.base.data.remote.request

/** A page of a money record (deposits, withdrawals, transfers …) between two days. */
data class MoneyHistoryInput(
    var page: Int = 1,
    var pageSize: Int = 20,
    var startTime: Int? = null,
    var endTime: Int? = null,
    var status: Int? = null
) {
    fun toMap(): Map<String, Int> = buildMap {
        put("page", page)
        put("pageSize", pageSize)
        startTime?.let { put("startTime", it) }
        endTime?.let { put("endTime", it) }
        status?.let { put("status", it) }
    }
}
