package org.sytavik.wbpalmstar.uex11818.base.network.result.game_time

import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData

/** The current draw of every lottery (the home page's game tiles count down to them). */
class GameTimeAllOutput : BaseResponseData() {
    var rows: List<GameTimeAllOutputData>? = null
}

class GameTimeAllOutputData {
    var gameId: Long? = null
    var turnNum: String? = null
    var betEndTime: Long? = null
    var openTime: Long? = null
    var serverTime: Long? = null
}
