/*
 * Holds the response's boolean "t" value as isAvailable and extends BaseResponseData with that
 * single field.
 */
package org.sytavik.wbpalmstar.uex11818.base.model.data.response
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData

@JsonClass(generateAdapter = true)
data class CurrentIpAvailabilityData(
    @Json(name = "t") val isAvailable: Boolean
) : BaseResponseData()
