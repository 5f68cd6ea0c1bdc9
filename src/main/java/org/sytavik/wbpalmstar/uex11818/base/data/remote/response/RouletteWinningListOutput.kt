package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

/** The roulette's latest winners ("t"). */
class RouletteWinningListOutput : BaseOutput() {
    var t: List<RouletteOutput.Winner>? = null
}
