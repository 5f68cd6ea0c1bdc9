package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.agent.entity

import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData

/** The agent's totals over a date range (the dashboard's first page). */
class MemberAgentOverviewOutput : BaseResponseData() {
    var t: AgentOverviewEntity? = null
}

data class AgentOverviewEntity(
    val registerNum: Int = 0,
    val rechargeNum: Int = 0,
    val betNum: Int = 0,
    val rechargeAmount: Double = 0.0,
    val betAmount: Double = 0.0,
    val commission: Double = 0.0,
)

/** A page of the agent's members, with the totals of all of them in other. */
class MemberAgentQueryLowerOutput : BaseResponseData() {
    var rows: List<AgentLowerEntity>? = null
    var other: Other? = null

    data class Other(val lowerNum: Int = 0, val betAmount: Double = 0.0, val commission: Double = 0.0)
}

data class AgentLowerEntity(
    val userId: String? = null,
    val userName: String? = null,
    val level: Int = 1,
    val betAmount: Double = 0.0,
    val commission: Double = 0.0,
)

/** The agent's members' figures of one month, with the month's totals in other. */
class MemberAgentQueryLowerByMonthOutput : BaseResponseData() {
    var rows: List<NewAgentLowerEntity>? = null
    var other: AgentOtherEntity? = null
}

data class NewAgentLowerEntity(
    val userName: String? = null,
    val rechargeAmount: Double = 0.0,
    val betAmount: Double = 0.0,
    val commission: Double = 0.0,
)

data class AgentOtherEntity(val rechargeAmount: Double = 0.0, val betAmount: Double = 0.0, val commission: Double = 0.0)
