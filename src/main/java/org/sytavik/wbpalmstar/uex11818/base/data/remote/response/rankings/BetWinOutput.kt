/*
 * Models one big win for the rankings: the winner's ids, names and icon, the game and turn, the
 * Double amount and openTime as text.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.remote.response.rankings

import com.squareup.moshi.JsonClass

/** One big win of the rankings. */
@JsonClass(generateAdapter = true)
class BetWinOutput {
    var userId: Long? = null
    var gameId: Int? = null
    var gameName: String? = null
    var turnNum: String? = null
    var userName: String? = null
    var nickName: String? = null
    var rewardRebate: Double? = null
    var openTime: String? = null
    var iconUrl: String? = null
}
