/*
 * Maps reward type codes to constants: toEnum(-1) gives BOTH, and a null or unknown code gives
 * null.
 */
package org.sytavik.wbpalmstar.uex11818.base.model.data.response
enum class RewardType(val code: Long) {
    BOTH(-1),
    AWARD(0),
    BONUS(1);

    companion object {
        private val typeCodeMap by lazy { values().associateBy { it.code } }

        fun toEnum(typeCode: Long?) =
            typeCode?.let { typeCodeMap[typeCode] }
    }
}
