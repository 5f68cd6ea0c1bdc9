package org.sytavik.wbpalmstar.uex11818.base.ui.normal.agent.entity

import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.agent.entity.CommissionLevelEntity
import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData

/**
 * The agent's commission plan: the levels (bet amount reached → reward per valid invitee), the
 * deposits an invitee must reach to count, and the game products whose bets earn commission.
 */
class MemberAgentQueryPlanOutput : BaseResponseData() {
    var t: Plan? = null

    class Plan(
        val commissionLevelList: MutableList<CommissionLevelEntity> = mutableListOf(),
        val minAccumulateRecharge: Long? = null,
        val commissionGameProductList: List<CommissionGameProductEntity>? = null,
    )
}
