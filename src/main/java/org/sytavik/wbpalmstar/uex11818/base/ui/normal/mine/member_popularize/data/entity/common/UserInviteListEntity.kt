package org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.member_popularize.data.entity.common

import com.squareup.moshi.JsonClass

/** One invite link: its code, the rebates it gives and how many registered with it. */
@JsonClass(generateAdapter = true)
class UserInviteListEntity {
    var id: Int? = null
    var code: String? = null
    var userId: Int? = null
    var rebateConfigs: ArrayList<RebateConfigsEntity>? = null
    var hyType: Int? = null
    var createTime: Long? = null
    var regNum: Int? = null
    var agentShareUrls: Array<String>? = null
}

/** The rebate an invite link gives on one game category. */
class RebateConfigsEntity {
    var cateId: Long? = null
    var cateName: String? = null
    var rebate: Double? = null
}
