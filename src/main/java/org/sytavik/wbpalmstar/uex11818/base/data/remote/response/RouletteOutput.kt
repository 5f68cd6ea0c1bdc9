package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

/**
 * The roulette activity for the user ("t"): its state (status 2: ended), the spins left,
 * its description, the reward cap and the recent winners.
 */
class RouletteOutput : BaseOutput() {
    var t: Data? = null

    /** The reward cap is read once (a constructor value): the withdraw dialog relies on it staying put. */
    class Data(val rewardMoneyLimit: Double? = null) {
        var id: Long? = null
        var status: Int? = null
        var playTimes: Long? = null
        var activityDesc: String? = null
        var winningList: List<Winner>? = null
        /** The reward won so far this cycle; withdrawable once it reaches [rewardMoneyLimit]. */
        var rewardMoney: Double? = null
        /** When the cycle ends (epoch ms), its length in days. */
        var endTime: Long? = null
        var cycleDays: Int? = null
        /** The invite dialog's share apps and link. */
        var promoteAppSort: String? = null
        var promotionLink: String? = null
    }

    /** A recent winner: the (masked) phone and the amount reached. */
    class Winner {
        var phone: String? = null
        var activityReachMoney: Double? = null
    }
}
