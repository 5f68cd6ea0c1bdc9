/*
 * Backs the withdraw page with five read-only state flows, each fed by collectApiResult from one
 * repository call and holding null until its first request. load() asks for the accounts, the
 * withdrawal types and the activities together, while the turnover check and the withdrawal itself
 * run only through their own calls. Each private MutableStateFlow is exposed through asStateFlow,
 * so only this class writes the results.
 */
package app.account

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.UserCommissionListOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.UserUwListOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.UserWdActivityOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.UwTypeOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.WithdrawAddOutput
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import org.sytavik.wbpalmstar.uex11818.base.model.repository.BankRepository
import org.sytavik.wbpalmstar.uex11818.base.model.repository.CommissionRepository
import org.sytavik.wbpalmstar.uex11818.base.model.repository.WithdrawRepository

/**
 * The withdraw page's requests: the user's accounts, the withdrawal types (with their limits), the
 * fee rate and open activities, the withdrawal itself and the turnover check.
 */
class WithdrawViewModel(
    private val withdrawRepository: WithdrawRepository,
    private val bankRepository: BankRepository,
    private val commissionRepository: CommissionRepository,
) : BaseViewModel() {

    /**
     * Holds UserUwListOutput, the type MoneyOutputs also names UserBankCardInfoOutput and
     * BankCardListOutput.
     */
    private val accountsState = MutableStateFlow<RepoApiResult<UserUwListOutput>?>(null)
    val accounts = accountsState.asStateFlow()

    private val uwTypesState = MutableStateFlow<RepoApiResult<UwTypeOutput>?>(null)
    val uwTypes = uwTypesState.asStateFlow()

    private val activityState = MutableStateFlow<RepoApiResult<UserWdActivityOutput>?>(null)
    val activity = activityState.asStateFlow()

    /**
     * Holds the reply to the last submit; a second submit replaces it.
     */
    private val withdrawState = MutableStateFlow<RepoApiResult<WithdrawAddOutput>?>(null)
    val withdraw = withdrawState.asStateFlow()

    private val checkState = MutableStateFlow<RepoApiResult<UserCommissionListOutput>?>(null)
    val check = checkState.asStateFlow()

    /**
     * Three requests, each writing only its own flow, so one failing leaves the other two results
     * alone; the turnover check is not part of this call.
     */
    fun load() {
        collectApiResult(accountsState) { bankRepository.getUserBankCardInfo() }
        collectApiResult(uwTypesState) { withdrawRepository.getUwType() }
        collectApiResult(activityState) { withdrawRepository.getUserActivity() }
    }

    /** [fundPwd] is the encrypted fund password. */
    fun submit(uwId: String, uwType: String, money: String, fundPwd: String) {
        // The four values are sent as strings under these keys, so the amount goes exactly as the
        // caller formatted it.
        collectApiResult(withdrawState) {
            withdrawRepository.addWithdraw(mapOf("uwId" to uwId, "uwType" to uwType, "money" to money, "fundPwd" to fundPwd))
        }
    }

    /**
     * Fills check on its own, so the page can run it apart from load().
     */
    fun loadCheck() {
        collectApiResult(checkState) { commissionRepository.getUserCommissionDataList() }
    }
}
