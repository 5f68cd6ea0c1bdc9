/*
 * Holds the return event page's state behind read-only flows. refresh fetches the event and
 * spreads one reply over several outputs: the raw event, the level pair, the end time, the deposit
 * pair and the reward ladder. claim and selectEntry both go through send, which reports Loading
 * and then one Success or Error on their own shared flow. The activity id for claim comes from the
 * last loaded event, so refresh is expected to have succeeded first.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.normal.returnevent

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.account.BaseViewModel
import app.api.ReturnEventApi
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.GetReturnEventOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ReturnEventRewardLog
import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import retrofit2.Response

/**
 * The return event page's state: [refresh] loads the event (the level, the deposit progress, the
 * close time and the reward ladder); [claim] claims every ready level at once, [selectEntry] one
 * level (its result comes on [depositResultFlow]); both pages reload after a successful claim.
 */
class ReturnEventViewModel(private val api: ReturnEventApi) : BaseViewModel() {

    /** The level reached and the number of levels. */
    val levelLiveData = MutableLiveData<Pair<Long?, Int?>>()

    private val event = MutableStateFlow<GetReturnEventOutput.Data?>(null)
    val eventFlow: StateFlow<GetReturnEventOutput.Data?> get() = event

    /**
     * Starts as Loading and is the only output that carries a failed refresh.
     */
    private val rewardLog = MutableStateFlow<RepoApiResult<List<ReturnEventRewardLog>?>>(RepoApiResult.Loading)
    val rewardLogFlow: StateFlow<RepoApiResult<List<ReturnEventRewardLog>?>> get() = rewardLog

    private val countdown = MutableStateFlow<Long?>(null)
    val countdownFlow: StateFlow<Long?> get() = countdown

    /** (deposit goal, deposited so far); null until the event is loaded. */
    private val depositProgress = MutableStateFlow<Pair<Long?, Long?>?>(null)
    val depositProgressFlow: StateFlow<Pair<Long?, Long?>?> get() = depositProgress

    /**
     * No replay, so a collector that starts late misses earlier results; the two spare slots let
     * Loading and the result be emitted without suspending while a collector is slow.
     */
    private val claimResult = MutableSharedFlow<RepoApiResult<BaseResponseData>>(extraBufferCapacity = 2)
    val claimResultFlow: SharedFlow<RepoApiResult<BaseResponseData>> get() = claimResult

    private val depositResult = MutableSharedFlow<RepoApiResult<BaseResponseData>>(extraBufferCapacity = 2)
    val depositResultFlow: SharedFlow<RepoApiResult<BaseResponseData>> get() = depositResult

    /**
     * Loading is set at once, before the request starts; on failure only rewardLog changes, and
     * the other flows keep their previous values.
     */
    fun refresh() {
        rewardLog.value = RepoApiResult.Loading
        viewModelScope.launch {
            // A thrown exception becomes a null reply and is reported like a missing response.
            val reply = runCatching { api.getReturnEvent() }.getOrNull()
            val body = reply?.body()
            // success must be exactly true; null counts as a failure.
            if (reply == null || !reply.isSuccessful || body == null || body.success != true) {
                // The error comes from the body when it has one, else from the HTTP message and
                // code, else "Network error" with no code when there was no reply.
                rewardLog.value = RepoApiResult.Error(body?.errorOutput ?: ErrorOutput(reply?.message() ?: "Network error", reply?.code()))
                return@launch
            }
            val data = body.t
            event.value = data
            levelLiveData.value = Pair(data?.level, data?.rewardLogs?.size)
            countdown.value = data?.endTime
            // Goal first, then the amount deposited, matching depositProgress's declared order.
            depositProgress.value = Pair(data?.targetDeposit, data?.currentDeposit)
            rewardLog.value = RepoApiResult.Success(data?.rewardLogs)
        }
    }

    fun claim() {
        val activityId = event.value?.activityId.orEmpty()
        send(claimResult) { api.applyAllAwards(mapOf("activityId" to activityId)) }
    }

    fun selectEntry(id: String) {
        send(depositResult) { api.applyAward(mapOf("awardId" to id)) }
    }

    /**
     * Each call starts its own coroutine, so overlapping calls on the same flow can interleave
     * their Loading and result values.
     */
    private fun send(target: MutableSharedFlow<RepoApiResult<BaseResponseData>>, call: suspend () -> Response<BaseResponseData>) {
        viewModelScope.launch {
            target.emit(RepoApiResult.Loading)
            val reply = runCatching { call() }.getOrNull()
            val body = reply?.body()
            target.emit(
                if (reply != null && reply.isSuccessful && body != null && body.isSuccess()) RepoApiResult.Success(body)
                else RepoApiResult.Error(body?.errorOutput ?: ErrorOutput(reply?.message() ?: "Network error", reply?.code()))
            )
        }
    }
}
