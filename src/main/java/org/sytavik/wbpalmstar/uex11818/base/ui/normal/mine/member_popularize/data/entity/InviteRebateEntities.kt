package org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.member_popularize.data.entity

/** The user's own rebate (what an invite code may hand on at most). */
class UserInviteRebateEntity {
    var rebate: Double? = null
    var hyType: Int? = null
}

/** A game category and the rebate it gives. */
data class GameRebate(
    val cateId: Long? = null,
    val cateName: String? = null,
    val rebate: Double? = null,
)
