package agentpage

import app.account.BaseViewModel
import app.api.AgentApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.agent.entity.MemberAgentOverviewOutput
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.agent.entity.MemberAgentQueryLowerByMonthOutput
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.agent.entity.MemberAgentQueryLowerOutput
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.agent.entity.MemberAgentQueryPlanOutput
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * The agent dashboard's requests (AgentActivity and its pages, the rule page and AgentRuleDialog).
 * Each result is kept in a StateFlow (null until asked), so a page that starts collecting late
 * still gets the last answer.
 */
class AgentViewModel(private val agentApi: AgentApi) : BaseViewModel() {

    /** A date range of the overview, both days included. */
    data class DateRange(val start: Date, val end: Date) {
        fun startText(): String = DAY.format(start)
        fun endText(): String = DAY.format(end)

        companion object {
            private val DAY get() = SimpleDateFormat("yyyy-MM-dd", Locale.US)

            /** The last [days] days up to today (1 = today only). */
            fun lastDays(days: Int): DateRange {
                val calendar = Calendar.getInstance()
                val end = calendar.time
                calendar.add(Calendar.DAY_OF_MONTH, 1 - days)
                return DateRange(calendar.time, end)
            }

            /** From the first of this month to today. */
            fun thisMonth(): DateRange {
                val calendar = Calendar.getInstance()
                val end = calendar.time
                calendar.set(Calendar.DAY_OF_MONTH, 1)
                return DateRange(calendar.time, end)
            }
        }
    }

    private val overviewState = MutableStateFlow<RepoApiResult<MemberAgentOverviewOutput>?>(null)
    private val lowerState = MutableStateFlow<RepoApiResult<MemberAgentQueryLowerOutput>?>(null)
    private val monthState = MutableStateFlow<RepoApiResult<MemberAgentQueryLowerByMonthOutput>?>(null)
    private val planState = MutableStateFlow<RepoApiResult<MemberAgentQueryPlanOutput>?>(null)

    /** The range of the last overview asked for (today until one is chosen). */
    var range: DateRange = DateRange.lastDays(1)
        private set

    /** The dashboard's first load: the overview of the current range and the commission plan. */
    fun loadData() {
        loadOverview(range)
        load()
    }

    fun loadOverview(range: DateRange) {
        this.range = range
        collectApiResult(overviewState) {
            agentApi.overview(mapOf("startTime" to range.startText(), "endTime" to range.endText()))
        }
    }

    fun loadLower(page: Int = 1, pageSize: Int = 20) {
        collectApiResult(lowerState) { agentApi.queryLower(mapOf("page" to page, "pageSize" to pageSize)) }
    }

    /** month: yyyy-MM. */
    fun loadByMonth(month: String) {
        collectApiResult(monthState) { agentApi.queryLowerByMonth(mapOf("month" to month)) }
    }

    /** The commission plan. */
    fun load() {
        collectApiResult(planState) { agentApi.queryPlan() }
    }

    fun overviewFlow(): Flow<RepoApiResult<MemberAgentOverviewOutput>> = overviewState.filterNotNull()

    fun lowerFlow(): Flow<RepoApiResult<MemberAgentQueryLowerOutput>> = lowerState.filterNotNull()

    fun monthFlow(): Flow<RepoApiResult<MemberAgentQueryLowerByMonthOutput>> = monthState.filterNotNull()

    fun queryPlanFlow(): Flow<RepoApiResult<MemberAgentQueryPlanOutput>> = planState.filterNotNull()

    /** The plan's result, as AgentRuleDialog reads it. */
    fun resultFlow(): Flow<RepoApiResult<MemberAgentQueryPlanOutput>> = queryPlanFlow()
}
