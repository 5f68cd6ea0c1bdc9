package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

/**
 * The roulette activity for the user ("t"): its state (status 2 is running), the spins left,
 * its description, the reward cap and the recent winners.
 */
class RouletteOutput : BaseOutput() {
    var t: Data? = null

    class Data {
        var id: Long? = null
        var status: Int? = null
        var playTimes: Long? = null
        var activityDesc: String? = null
        var rewardMoneyLimit: Double? = null
        var winningList: List<Winner>? = null
    }

    /** A recent winner: the (masked) phone and the amount reached. */
    class Winner {
        var phone: String? = null
        var activityReachMoney: Double? = null
    }
}
