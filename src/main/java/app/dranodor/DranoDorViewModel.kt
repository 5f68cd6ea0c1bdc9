/*
 * Turns repository results for a rescue-fund activity into flows the UI collects. Each public
 * method passes a repository call to collectApiResult on one request flow. Pipelines started in
 * init on viewModelScope unwrap Success and Error results and re-emit them on separate state
 * flows, which are exposed through read-only getters. The state flows have no replay, so a result
 * that arrives while nothing is collecting is lost.
 */
package app.dranodor

import androidx.lifecycle.viewModelScope
import app.account.BaseViewModel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.DranoDorApplyOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.DranoDorUserProfitInfo
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.RescueFundOutput
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import org.sytavik.wbpalmstar.uex11818.base.model.repository.RescueFundRepository

class DranoDorViewModel(val repository: RescueFundRepository) : BaseViewModel() {
    private val rescueInfoRequests = MutableSharedFlow<RepoApiResult<RescueFundOutput>>()

    private val applyRequests = MutableSharedFlow<RepoApiResult<DranoDorApplyOutput>>()

    private val profitRequests = MutableSharedFlow<RepoApiResult<DranoDorUserProfitInfo>>()

    private val rescueInfoState = MutableSharedFlow<RescueFundOutput>()
    private val rescueErrorState = rescueInfoState.asSharedFlow()
    private val applyResultState = MutableSharedFlow<Pair<Boolean, String>>()
    private val applyResultFlowState = applyResultState.asSharedFlow()
    private val profitInfoState = MutableSharedFlow<String>()
    private val profitInfoFlowState = profitInfoState.asSharedFlow()

    private val rescueErrorFlowState = MutableSharedFlow<ErrorOutput>()
    private val rescueErrorSource = rescueErrorFlowState.asSharedFlow()

    init {
        rescueInfoRequests.onEach { rs ->
            when (rs) {
                is RepoApiResult.Success -> {
                    // A Success whose data is null or whose isSuccess is false emits nothing, so
                    // the UI gets neither info nor an error for it.
                    val data = rs.data ?: return@onEach
                    if (data.isSuccess)
                        rescueInfoState.emit(data)
                }

                is RepoApiResult.Error -> {
                    rescueErrorFlowState.emit(rs.error)
                }

                else -> {}
            }
        }.launchIn(viewModelScope)

        applyRequests.onEach { rs ->
            when (rs) {
                is RepoApiResult.Success -> {
                    val data = rs.data
                    // Unlike the info pipeline, every Success emits: false when data is null or
                    // unsuccessful, paired with an empty message.
                    applyResultState.emit(Pair((data?.isSuccess == true), ""))
                }

                is RepoApiResult.Error -> {
                    // A null error message becomes an empty string, so the second element is never
                    // null.
                    applyResultState.emit(Pair(false, rs.error.msg ?: ""))
                }

                else -> {}
            }
        }.launchIn(viewModelScope)

        profitRequests.onEach { rs ->
            when (rs) {
                is RepoApiResult.Success -> {
                    // Errors are dropped for profit info. Only a successful response emits, and a
                    // null t becomes an empty string.
                    val data = rs.data ?: return@onEach
                    if (data.isSuccess)
                        profitInfoState.emit(data.t ?: "")
                }

                is RepoApiResult.Error -> {}
                else -> {}
            }
        }.launchIn(viewModelScope)
    }

    val rescueErrorFlow get() = rescueErrorSource
    val applyResultFlow get() = applyResultFlowState
    val profitInfoFlow get() = profitInfoFlowState
    /**
     * Backed by rescueErrorState, the read-only view of rescueInfoState, so it carries successful
     * RescueFundOutput values. Errors go out on rescueErrorFlow instead.
     */
    val rescueInfoFlow get() = rescueErrorState

    //提交申请
    fun applyDranoDor(dranoDorActivityID: String) {
        applyRequests.collectApiResult {
            repository.applyDranoDor(dranoDorActivityID)
        }
    }
    //加载救援金信息

    fun loadRescueInfo(dranoDorActivityID: String) {
        rescueInfoRequests.collectApiResult {
            repository.getRescueFundInfo(dranoDorActivityID)
        }
    }

    //加载用户收益信息
    fun loadUserProfit(dranoDorActivityID: String) {
        profitRequests.collectApiResult {
            repository.getUserProfitInfo(dranoDorActivityID)
        }
    }

}
