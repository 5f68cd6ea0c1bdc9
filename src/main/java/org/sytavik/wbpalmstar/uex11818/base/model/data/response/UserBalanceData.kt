/*
 * The Moshi-generated adapter reads balance from JSON key "t", and balance is null when that key
 * is absent or null.
 */
package org.sytavik.wbpalmstar.uex11818.base.model.data.response
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData

@JsonClass(generateAdapter = true)
data class UserBalanceData(
    @Json(name = "t")
    val balance: Double?
) : BaseResponseData()
