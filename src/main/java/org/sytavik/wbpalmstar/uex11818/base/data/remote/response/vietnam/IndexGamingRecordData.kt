/*
 * Carries a map of GamingRecordData keyed by string, read from the JSON key t, alongside the
 * shared BaseResponseData fields.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData

@JsonClass(generateAdapter = true)
data class IndexGamingRecordData(
    @Json(name = "t")
    val gamingRecordMap: Map<String, GamingRecordData>?
):BaseResponseData()
