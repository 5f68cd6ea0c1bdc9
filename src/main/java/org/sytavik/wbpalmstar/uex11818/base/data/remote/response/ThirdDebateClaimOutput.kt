package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData

/** The reply to a rebate claim: the amount claimed ("t"). */
class ThirdDebateClaimOutput : BaseResponseData() {
    var t: String? = null
}
