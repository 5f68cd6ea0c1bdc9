/*
 * Models the bets that predictors share in chat, in three lists by ball count, 5, 6 and 7, each
 * entry a BallNumsList with its plays. The lists start empty and mutable, so an absent key leaves
 * an empty list. The class does not extend BaseOutput, so it has no success, msg or code.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.remote.response.chat

import com.squareup.moshi.JsonClass

/** Bets the chat's predictors share, per number of balls. */
@JsonClass(generateAdapter = true)
class ChatRobotBetOutput {
    var betEndTime: String? = null
    var ballNums5: MutableList<BallNumsList> = mutableListOf()
    var ballNums6: MutableList<BallNumsList> = mutableListOf()
    var ballNums7: MutableList<BallNumsList> = mutableListOf()

    @JsonClass(generateAdapter = true)
    class BallNumsList {
        var gameId: Int? = null
        var platCode: String? = null
        var totalNums: Int? = null
        var nickName: String? = null
        var betId: Long? = null
        var totalMoney: Double? = null
        // Defaults to 0, so a missing value looks the same as category 0.
        var playCateId: Int = 0
        var turnNum: String? = null
        var winRate: String? = null
        var betList: MutableList<Play> = mutableListOf()
        var maxBetMoney: Double? = null
        var betMoney: Double? = null
        var predictorId: Int? = null
        var isClose: Boolean? = null
    }

    class Play {
        var playCode: String? = null
        var playName: String? = null
        var betInfo: String? = null
        var odds: Double? = null
    }
}
