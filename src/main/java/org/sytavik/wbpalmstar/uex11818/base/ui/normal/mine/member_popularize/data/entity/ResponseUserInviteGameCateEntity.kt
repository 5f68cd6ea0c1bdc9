package org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.member_popularize.data.entity

import com.squareup.moshi.JsonClass
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.BaseOutput

/** The game categories an invite link can set rebates for. */
@JsonClass(generateAdapter = true)
class ResponseUserInviteGameCateEntity(
    var inviteGameCateList: List<InviteGameCate> = emptyList(),
    var total: Int = 0
) : BaseOutput()

/** A game category and the highest rebate an invite link may give on it. */
class InviteGameCate {
    var cateId: Long? = null
    var cateName: String? = null
    var maxRebate: Double? = null
}
