/*
 * Loads one chase order's detail and cancels one of its issues, each call publishing its outcome
 * on its own flow. fetchDetail sends the chase id as a string under "chaseId". cancel sends the
 * tapped row's order number under "orderNo". collectApiResult carries each call's result into the
 * flow it is called on, and screens collect the matching public flow.
 */
package lanbezo.zywx.wbpalmstar.uex11818.viewmodel

import app.account.BaseViewModel
import app.api.ChaseApi
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import lanbezo.zywx.wbpalmstar.uex11818.ui.common.page.menu.chase_record_detail.ChaseRecordDetailAdapter
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ChaseRecordDetailOutput
import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult

/** A chase order's issues (ChaseApi chase/detail) and cancelling one of them (chase/cancel/bet). */
class ChaseRecordViewModel(private val chaseApi: ChaseApi) : BaseViewModel() {

    /**
     * replay = 1 keeps the latest detail result, so a collector that subscribes after the call
     * still receives it.
     */
    private val _detailResult = MutableSharedFlow<RepoApiResult<ChaseRecordDetailOutput?>>(replay = 1)
    val detailResult: SharedFlow<RepoApiResult<ChaseRecordDetailOutput?>> = _detailResult.asSharedFlow()

    /**
     * Also replays its latest result, so a screen that starts collecting after a cancel still sees
     * it.
     */
    private val _cancelResult = MutableSharedFlow<RepoApiResult<BaseResponseData?>>(replay = 1)
    val cancelResult: SharedFlow<RepoApiResult<BaseResponseData?>> = _cancelResult.asSharedFlow()

    fun fetchDetail(chaseId: Long) = _detailResult.collectApiResult {
        chaseApi.getChaseDetail(mapOf("chaseId" to chaseId.toString()))
    }

    fun cancel(item: ChaseRecordDetailAdapter.Item) = _cancelResult.collectApiResult {
        // A row with no order number still sends the call, with an empty string as the value.
        chaseApi.cancelChaseBet(mapOf("orderNo" to item.orderNo.orEmpty()))
    }
}
