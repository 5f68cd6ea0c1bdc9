package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.member_popularize.data.entity.common

import com.squareup.moshi.JsonClass

/** The promotion dashboard's totals over the lower members for one period. */
@JsonClass(generateAdapter = true)
class UserLowerStatEntity {
    var registerNum: Int? = null
    var rechMoney: Double? = null
    var betNum: Int? = null
    var betMoney: Double? = null
    var winBetMoney: Double? = null
    var commission: Double? = null
}
