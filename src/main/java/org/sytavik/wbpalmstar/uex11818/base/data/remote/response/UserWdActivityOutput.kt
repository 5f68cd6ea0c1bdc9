package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

import com.squareup.moshi.JsonClass

/** The withdrawal fee rate and the activities whose turnover the user still has to play. */
@JsonClass(generateAdapter = true)
class UserWdActivityOutput : BaseOutput() {
    var t: Data? = null

    @JsonClass(generateAdapter = true)
    class Data {
        var wdRate: Double? = null
        var userAcList: MutableList<UserActivity>? = null
    }

    class UserActivity {
        var id: Long? = null
        var activityName: String? = null
        var needBetMoney: Double? = null
        var betMoney: Double? = null
        var status: Int? = null
    }
}
