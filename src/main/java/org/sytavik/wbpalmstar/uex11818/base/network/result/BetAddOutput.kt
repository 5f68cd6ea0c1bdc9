package org.sytavik.wbpalmstar.uex11818.base.network.result

import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData

/** A placed bet: its order number and the balance left. */
class BetAddOutput : BaseResponseData() {
    var t: Data? = null

    class Data {
        var orderNo: String? = null
        var turnNum: String? = null
        var totalMoney: Double? = null
        var balance: Double? = null
    }
}
