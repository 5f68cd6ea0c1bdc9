/*
 * Lists product states, each with an integer code. toEnum maps a code or null back to its entry,
 * and gives null for an unknown code such as 7.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.remote.response
/**
 *商品状态
 */
enum class ProductStatus(val code: Int) {
    PENDING_REVIEW(0),
    APPROVED(1),
    REJECTED(2),
    NOT_SHIPPED(3),
    SHIPPED(4),
    CANCEL(5);


    companion object {
        private val typeCodeMap by lazy { entries.associateBy { it.code }   }
        fun toEnum(typeCode: Int?): ProductStatus? = typeCode?.let { typeCodeMap[it] }

    }
}
