package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData

/** The user's profit in the relief fund's current period ("t", a number as text; a loss is negative). */
class DranoDorUserProfitInfo : BaseResponseData() {
    var t: String? = null
}
