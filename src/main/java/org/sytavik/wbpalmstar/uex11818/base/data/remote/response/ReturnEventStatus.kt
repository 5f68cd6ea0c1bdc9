package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

/** A reward level's status as the server codes it (unknown codes read as not achieved). */
enum class ReturnEventStatus(val code: Int) {
    NOT_ACHIEVED(0),
    PENDING_REVIEW(1),
    REJECTED(2),
    READY_FOR_CLAIM(3),
    CLAIMED(4);

    companion object {
        fun of(code: Int?): ReturnEventStatus = entries.firstOrNull { it.code == code } ?: NOT_ACHIEVED
    }
}
