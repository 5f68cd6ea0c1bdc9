package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

/** A roulette draw ("t"): the prize drawn, the money it pays and the spins left. */
class RouletteLuckyDrawOutput : BaseOutput() {
    var t: Data? = null

    class Data {
        var prizeId: Long? = null
        var rewardMoney: Double? = null
        var playTimes: Long? = null
    }
}
