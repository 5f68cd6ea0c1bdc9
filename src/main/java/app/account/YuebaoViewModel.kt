package app.account

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.sytavik.wbpalmstar.uex11818.base.model.data.request.YuebaoDepositHistoryRequest
import org.sytavik.wbpalmstar.uex11818.base.model.repository.YuebaoRepository

class YuebaoViewModel(
    private val yuebaoRepository: YuebaoRepository
) : BaseViewModel() {
    /**
     * Each result keeps a private mutable flow and exposes only its read-only view. Null means no
     * result has arrived yet.
     */
    private val moneyState = MutableStateFlow<Any?>(null)
    val money = moneyState.asStateFlow()

    private val infoState = MutableStateFlow<Any?>(null)
    val info = infoState.asStateFlow()

    private val historyState = MutableStateFlow<Any?>(null)
    val history = historyState.asStateFlow()

    private val transferInState = MutableStateFlow<Any?>(null)
    val transferIn = transferInState.asStateFlow()

    private val transferOutState = MutableStateFlow<Any?>(null)
    val transferOut = transferOutState.asStateFlow()

    private val claimedState = MutableStateFlow<Any?>(null)
    val claimed = claimedState.asStateFlow()

    fun loadMoney() {
        collectApiResult(moneyState) { yuebaoRepository.getYuebaoMoney() }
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
