package org.sytavik.wbpalmstar.uex11818.base.network.result.game_time

import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData

/** The current draw of a lottery: its turn number, when betting closes and when it opens. */
class GameTimeOutput : BaseResponseData() {
    var t: Data? = null

    class Data {
        var gameId: Long? = null
        var turnNum: String? = null
        /** The turn drawn last, before this one. */
        var lastTurnNum: String? = null
        var betStartTime: Long? = null
        var betEndTime: Long? = null
        var openTime: Long? = null
        var serverTime: Long? = null
    }
}
