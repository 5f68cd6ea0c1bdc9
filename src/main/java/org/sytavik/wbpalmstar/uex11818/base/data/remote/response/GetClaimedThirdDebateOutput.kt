package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData

/**
 * The third-party rebate the user can claim now ("t"): claimedRebate the amount (none: nothing
 * to claim), trialRemainingTime the seconds left of a trial period, if one runs.
 */
class GetClaimedThirdDebateOutput : BaseResponseData() {
    var t: Data? = null

    class Data {
        var claimedRebate: String? = null
        var trialRemainingTime: Long? = null
    }
}
