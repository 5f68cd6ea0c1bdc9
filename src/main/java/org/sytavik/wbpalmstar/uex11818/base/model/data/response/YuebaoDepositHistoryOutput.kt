package org.sytavik.wbpalmstar.uex11818.base.model.data.response

import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData

/** A page of Yuebao transfers: detail 0 = in, 1 = out, 3 = deduction; createTime in ms. */
class YuebaoDepositHistoryOutput : BaseResponseData() {
    var rows: List<Data>? = null

    class Data {
        var detail: Int? = null
        var amount: Double? = null
        var createTime: String? = null
    }
}
