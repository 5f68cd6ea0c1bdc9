/*
 * Parses the list of upcoming draws into rows. Every field is nullable with a null default, so an
 * absent JSON key reads as null, and rows itself is null when its key is missing. ChaseSelectData
 * is not referenced by rows and shares only turnNum and remark with ChaseData.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

import com.squareup.moshi.JsonClass

/** The coming draws a chase bet can follow, and the rows the chase form builds from them. */
@JsonClass(generateAdapter = true)
class ChaseNumberOutput : BaseOutput() {
    var rows: MutableList<ChaseData>? = null

    @JsonClass(generateAdapter = true)
    class ChaseData {
        var id: Int? = null
        var gameId: Int? = null
        var turnNum: String? = null
        var betStartTime: Long? = null
        var betEndTime: Long? = null
        var openTime: Long? = null
        var turnDate: Long? = null
        var remark: String? = null
        var serverTime: Long? = null
    }

    @JsonClass(generateAdapter = true)
    class ChaseSelectData {
        var isSelect: Boolean? = null
        var multiple: Long? = null
        var turnNum: String? = null
        var remark: String? = null
        var betAmount: Long? = null
        /**
         * This is the one non-null field, and it defaults to false.
         */
        var moreInfoOpen: Boolean = false
        var profit: Long? = null
        var profit_range: Double? = null
    }
}
