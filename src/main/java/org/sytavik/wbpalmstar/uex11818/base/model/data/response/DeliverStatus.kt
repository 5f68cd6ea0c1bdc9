package org.sytavik.wbpalmstar.uex11818.base.model.data.response

/**
 * Where a quest reward is on its way to the user: ready to claim, being delivered, or delivered.
 */
enum class DeliverStatus(val code: Long) {
    CLAIMABLE(0),
    DELIVERING(1),
    COMPLETED(2);

    companion object {
        private val typeCodeMap by lazy { values().associateBy { it.code } }

        fun toEnum(typeCode: Long?) =
            typeCode?.let { typeCodeMap[typeCode] }
    }
}
