package org.sytavik.wbpalmstar.uex11818.base.data.remote.response.rankings

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.BaseOutput

/** A reply of the API: success, msg and code; the screen that reads it adds the fields it uses. */
class BetUserInfoOutput : BaseOutput() {
    /** The player: who they are, their level and their bets. */
    var t: Data? = null

    class Data {
        var iconUrl: String? = null
        var nickName: String? = null
        var userName: String? = null
        var userLevelCode: String? = null
        var betInfo: BetInfo? = null
    }

    /** The player's total bet and the ids of the games they play most, first the most played. */
    class BetInfo {
        var totalMoney: Double? = null
        var likeGameIds: List<String>? = null
    }
}
