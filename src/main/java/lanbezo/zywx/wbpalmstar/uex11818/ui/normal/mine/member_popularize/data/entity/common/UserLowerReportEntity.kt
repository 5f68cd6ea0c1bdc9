package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.member_popularize.data.entity.common

import com.squareup.moshi.JsonClass

/** One lower member's line of the commission report. */
@JsonClass(generateAdapter = true)
class UserLowerReportEntity {
    var userName: String? = null
    var betMoney: Double? = null
    var winMoney: Double? = null
    var commission: Double? = null
}
