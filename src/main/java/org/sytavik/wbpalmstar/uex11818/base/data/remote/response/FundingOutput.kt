package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

import com.squareup.moshi.JsonClass
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.money.funding_detail.FundingDetailAdapter

/**
 * A page of funding details: the user's bills (money in or out of one bill type) or, for the
 * operation amounts, the activity reward log (type REWARD: prize, its state and times).
 */
@JsonClass(generateAdapter = true)
class FundingOutput : BaseOutput() {
    var rows: ArrayList<Data?> = ArrayList()

    @JsonClass(generateAdapter = true)
    class Data {
        var orderNo: String? = null
        var userId: String? = null
        var userName: String? = null
        var tranType: String? = null
        var tranTypeName: String? = null
        var money: String? = null
        var addTime: String? = null
        var type: FundingDetailAdapter.Type = FundingDetailAdapter.Type.BILL
        var prizeType: Int? = null
        var prizeSpec: String? = null
        var prizeDesc: String? = null
        var createdAt: Long? = null
        var getedAt: Long? = null
        var auditedAt: Long? = null
        var rewardStatus: Int? = null
        var activityName: String? = null
        var reason: String? = null
    }
}
