package org.sytavik.wbpalmstar.uex11818.base.network.result.odd_and_quota

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.BaseOutput

/**
 * The plays of every lottery with their odds and stake limits (the static file
 * /home/data/oddsQuota.{version}, or the user's own table).
 */
class OddsAndQuotaData : BaseOutput() {
    var playComList: List<PlayComData>? = null
}

/**
 * One play of a game: the contents one can bet on (plays, comma separated, with their labels in
 * playNames) and their odds (one per content, or one for all), the stake of one bet between
 * minMoney and maxMoney, and how many contents one bet may hold (maxCount).
 */
class PlayComData {
    var id: Long? = null
    var gameCode: String? = null
    var comCateName: String? = null
    var playCateCode: String? = null
    var playCode: String? = null
    var plays: String? = null
    var playNames: String? = null
    var odds: String? = null
    var minMoney: Double? = null
    @get:JvmName("maxMoneyValue")
    var maxMoney: Double? = null
    var maxCount: Int? = null
    /** "1" when the odds of this play change with each turn (currentOdds). */
    var enableVariableOdds: String? = null

    fun getMaxMoney(): Double? = maxMoney
}
