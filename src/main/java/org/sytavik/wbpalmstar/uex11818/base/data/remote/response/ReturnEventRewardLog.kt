package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

/** One level of the return event's reward ladder: its reward (prizeSpec) and its status code. */
data class ReturnEventRewardLog(
    val id: String? = null,
    val level: Int? = null,
    val prizeSpec: Double? = null,
    val status: Int? = null,
) {
    val returnEventStatus: ReturnEventStatus get() = ReturnEventStatus.of(status)
}
