/*
 * Maps task status codes 0, 1 and 2 to constants through toEnum, which returns null for a null or
 * unknown code.
 */
package org.sytavik.wbpalmstar.uex11818.base.model.data.response
enum class TaskStatus(val code: Long) {
    TODO(0),
    IN_PROGRESS(1),
    COMPLETED(2);

    companion object {
        private val typeCodeMap by lazy { values().associateBy { it.code } }

        fun toEnum(typeCode: Long?) =
            typeCode?.let { typeCodeMap[typeCode] }
    }
}
