package org.sytavik.wbpalmstar.uex11818.base.model.data.response

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.BaseOutput

/**
 * The Yuebao account: principal, interest not yet received (with the days it was earned), the
 * daily rate in percent, the largest single transfer (0 = Yuebao not open) and the blacklist flag.
 */
class YuebaoDepositInfoData : BaseOutput() {
    var t: Data? = null

    class Data {
        var depositMoney: String? = null
        var unclaimedMoney: String? = null
        var interestRate: String? = null
        var transferLimit: String? = null
        var isBlack: Boolean? = null
        var unClaimed: List<UnClaimed>? = null
    }

    /** The interest of one day (interestTime "yyyy-MM-dd") not yet received. */
    class UnClaimed {
        var interestTime: String? = null
        var money: Double? = null
    }
}
