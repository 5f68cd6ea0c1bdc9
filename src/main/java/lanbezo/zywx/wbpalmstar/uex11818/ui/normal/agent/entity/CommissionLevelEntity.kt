package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.agent.entity

/** One commission level of the agent's plan: from betAmount on, commRate of the bets, betAmountReward per invitee. */
data class CommissionLevelEntity(
    val name: String? = null,
    val betAmount: String? = null,
    val commRate: String? = null,
    val betAmountReward: String? = null,
)
