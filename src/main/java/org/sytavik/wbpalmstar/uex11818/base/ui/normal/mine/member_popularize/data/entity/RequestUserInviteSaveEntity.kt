package org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.member_popularize.data.entity

import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.member_popularize.data.entity.common.UserRebateEntity

/**
 * Body of saving an invite code or a lower member's rebates: the member type (0 general, 1 agent),
 * the rebate per game category, and the member (userId; empty for a new invite code).
 */
class RequestUserInviteSaveEntity {
    var userId: String? = null
    var hyType: Int = 0
    var cateRebates: ArrayList<UserRebateEntity>? = null
}
