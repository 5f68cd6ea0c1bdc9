package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData

/** The third-party rebate by game platform ("rows"): valid bets, rate and the rebate they give. */
class GetThirdRebateOutput : BaseResponseData() {
    var rows: List<ThirdRebate>? = null

    class ThirdRebate {
        var firmName: String? = null
        var validBet: String? = null
        var rebateRate: String? = null
        var rebateAmount: String? = null
    }
}
