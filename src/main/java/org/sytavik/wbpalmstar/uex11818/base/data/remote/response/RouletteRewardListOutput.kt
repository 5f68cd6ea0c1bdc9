package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

/** The user's roulette prizes of one period ("t"): when (epoch ms as text) and how much. */
class RouletteRewardListOutput : BaseOutput() {
    var t: List<Reward>? = null

    class Reward {
        var createdAt: String? = null
        var prizeSpec: Double? = null
    }
}
