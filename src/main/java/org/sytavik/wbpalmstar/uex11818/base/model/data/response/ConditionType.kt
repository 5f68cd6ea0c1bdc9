/*
 * Maps one-letter condition codes to enum entries; toEnum returns null for a null or unrecognised
 * code.
 */
package org.sytavik.wbpalmstar.uex11818.base.model.data.response
/**
 * 条件类型
 */
enum class ConditionType(val code: String) {
    INFORMATION("I"),// 信息
    FUND("F");// 经费

    companion object {
        private val typeCodeMap by lazy { entries.associateBy(ConditionType::code) }

        fun toEnum(typeCode: String?): ConditionType? {
            return typeCode?.let { typeCodeMap[it] }
        }
    }
}
