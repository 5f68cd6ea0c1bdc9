/*
 * Holds the paging, time-range and detail settings for a Yuebao deposit history query. Moshi
 * writes it as JSON, and toMap gives the same values as a map.
 */
package org.sytavik.wbpalmstar.uex11818.base.model.data.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class YuebaoDepositHistoryRequest {
    @Json(name = "page")
    var page: String = "1"
    @Json(name = "pageSize")
    var pageSize: String = "50"
    @Json(name = "startTime")
    var startTime: String = ""
    @Json(name = "endTime")
    var endTime: String = ""
    @Json(name = "toUnifyTime")
    var toUnifyTime: Boolean = true
    @Json(name = "detail")
    var detail: String = "0"

    fun toMap(): Map<String, Any> {
        return mapOf<String, Any>(
            "page" to page,
            "pageSize" to pageSize,
            "startTime" to startTime,
            "endTime" to endTime,
            "toUnifyTime" to toUnifyTime,
            "detail" to detail
        )
    }
}
