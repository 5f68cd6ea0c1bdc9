/*
 * Holds three optional texts, addition, code and name, parsed by Moshi.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ThirdGameAddition(
    val addition: String? = null,
    val code: String? = null,
    val name: String? = null
)
