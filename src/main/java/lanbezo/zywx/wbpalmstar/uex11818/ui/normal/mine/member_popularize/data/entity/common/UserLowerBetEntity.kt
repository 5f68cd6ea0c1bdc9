/*
 * Holds one row of the lower members' bet list as Moshi reads it. Every field is nullable, so a
 * missing key stays null. The bet list screen shows only userName, gameName and betMoney.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.member_popularize.data.entity.common

import com.squareup.moshi.JsonClass

/** One bet of a lower member. */
@JsonClass(generateAdapter = true)
class UserLowerBetEntity {
    var userName: String? = null
    var gameName: String? = null
    var addTime: Long? = null
    var turnNum: String? = null
    var betInfo: String? = null
    var openNum: String? = null
    var betMoney: Double? = null
    var type: Int? = null
    var reward: Double? = null
    var rewardRebate: Double? = null
    var result: Int? = null
    var commission: Number? = null
}
