package org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam

/** How many players are in a game now and how much they have bet. */
class GamingRecordData {
    var gameId: Long? = null
    var userCount: Int? = null
    var betMoney: Double? = null
}
