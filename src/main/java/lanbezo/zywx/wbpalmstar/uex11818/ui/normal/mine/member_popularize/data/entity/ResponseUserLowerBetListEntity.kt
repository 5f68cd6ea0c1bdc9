package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.member_popularize.data.entity

import com.squareup.moshi.JsonClass
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.member_popularize.data.entity.common.UserLowerBetEntity

/** A page of the lower members' bets: rows and the total count. */
@JsonClass(generateAdapter = true)
class ResponseUserLowerBetListEntity {
    var rows: ArrayList<UserLowerBetEntity>? = null
    var total: Int? = null
}
