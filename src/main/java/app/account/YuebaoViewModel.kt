package app.account

import kotlinx.coroutines.flow.MutableSharedFlow
import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData
import kotlinx.coroutines.flow.asSharedFlow
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import org.sytavik.wbpalmstar.uex11818.base.model.data.request.YuebaoDepositHistoryRequest
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.YuebaoDepositHistoryOutput
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.YuebaoDepositInfoData
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.YuebaoMoneyData
import org.sytavik.wbpalmstar.uex11818.base.model.repository.YuebaoRepository

class YuebaoViewModel(
    private val yuebaoRepository: YuebaoRepository
) : BaseViewModel() {
    /**
     * Each result keeps a private mutable flow and exposes only its read-only view; the last result
     * is replayed to a new collector, and nothing is replayed before the first.
     */
    private val moneyState = MutableSharedFlow<RepoApiResult<YuebaoMoneyData>>(replay = 1)
    val money = moneyState.asSharedFlow()

    private val infoState = MutableSharedFlow<RepoApiResult<YuebaoDepositInfoData>>(replay = 1)
    val info = infoState.asSharedFlow()

    private val historyState = MutableSharedFlow<RepoApiResult<YuebaoDepositHistoryOutput>>(replay = 1)
    val history = historyState.asSharedFlow()

    private val transferInState = MutableSharedFlow<RepoApiResult<BaseResponseData>>(replay = 1)
    val transferIn = transferInState.asSharedFlow()

    private val transferOutState = MutableSharedFlow<RepoApiResult<BaseResponseData>>(replay = 1)
    val transferOut = transferOutState.asSharedFlow()

    private val claimedState = MutableSharedFlow<RepoApiResult<BaseResponseData>>(replay = 1)
    val claimed = claimedState.asSharedFlow()

    /** The detail screen's names for the balance and the history results. */
    val flowMoney get() = money
    val flowHistory get() = history

    /**
     * The guide table of the Yuebao screen: each day's interest not yet received (day, amount),
     * from the last account info.
     */
    val entries: List<Pair<String, Double>>
        get() = ((info.replayCache.lastOrNull() as? RepoApiResult.Success)?.data?.t?.unClaimed ?: emptyList())
            .map { (it.interestTime ?: "") to (it.money ?: 0.0) }

    fun loadMoney() {
        collectApiResult(moneyState) { yuebaoRepository.getYuebaoMoney() }
    }

    /** Refreshes the balance and the account info (principal, interest, rate). */
    fun getMoney() {
        loadMoney()
        loadDepositInfo()
    }

    fun loadDepositInfo() {
        collectApiResult(infoState) { yuebaoRepository.getYuebaoDepositInfo() }
    }

    fun loadHistory(request: YuebaoDepositHistoryRequest) {
        collectApiResult(historyState) { yuebaoRepository.getYuebaoDepositHistory(request) }
    }

    /**
     * This parameter shadows the money property, so the map sends the caller's amount string as
     * given, with no parsing or range check here.
     */
    fun transferIn(money: String) {
        collectApiResult(transferInState) { yuebaoRepository.transferIn(mapOf("money" to money)) }
    }

    fun transferOut(money: String) {
        collectApiResult(transferOutState) { yuebaoRepository.transferOut(mapOf("money" to money)) }
    }

    /**
     * The date string is passed through unchanged.
     */
    fun queryClaimed(queryDate: String) {
        collectApiResult(claimedState) { yuebaoRepository.claimed(mapOf("queryDate" to queryDate)) }
    }
}
