package app.api

import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.agent.entity.MemberAgentOverviewOutput
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.agent.entity.MemberAgentQueryLowerByMonthOutput
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.agent.entity.MemberAgentQueryLowerOutput
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.agent.entity.MemberAgentQueryPlanOutput
import retrofit2.http.Body
import retrofit2.http.POST

/** The agent dashboard (AgentActivity): totals over a date range, the members, a month's figures, the commission plan. */
interface AgentApi {

    /** Body: startTime, endTime (yyyy-MM-dd, both days included). */
    @POST("/api/front/member/agent/overview")
    suspend fun overview(@Body body: Map<String, @JvmSuppressWildcards Any>): MemberAgentOverviewOutput

    /** Body: page, pageSize. */
    @POST("/api/front/member/agent/queryLower")
    suspend fun queryLower(@Body body: Map<String, @JvmSuppressWildcards Any>): MemberAgentQueryLowerOutput

    /** Body: month (yyyy-MM). */
    @POST("/api/front/member/agent/queryLowerByMonth")
    suspend fun queryLowerByMonth(@Body body: Map<String, @JvmSuppressWildcards Any>): MemberAgentQueryLowerByMonthOutput

    @POST("/api/front/member/agent/queryPlan")
    suspend fun queryPlan(): MemberAgentQueryPlanOutput
}
