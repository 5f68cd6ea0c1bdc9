/*
 * Product kinds keyed by integer code. toEnum gives null for a null or unknown code.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.remote.response
/**
 *商品类型
 */
enum class ProductType(val code: Int) {
    FUND(1),
    ITEM(2);

    companion object {
        private val typeCodeMap by lazy { entries.associateBy { it.code }   }
        fun toEnum(typeCode: Int?): ProductType? = typeCode?.let { typeCodeMap[it] }

    }
}
