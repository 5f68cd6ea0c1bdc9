package org.sytavik.wbpalmstar.uex11818.base.network.result

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.BaseOutput

/** The odds of a game's variable-odds plays for one turn. */
class TargetGameTurnOddsQuotaOutput : BaseOutput() {
    var t: List<TurnOdd>? = null

    class TurnOdd {
        var playCode: String? = null
        var content: String? = null
        var odds: String? = null
    }
}
