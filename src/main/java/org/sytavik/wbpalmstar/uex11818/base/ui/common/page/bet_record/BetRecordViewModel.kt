/*
 * Loads the three lists for BetRecordActivity on background coroutines and publishes them as
 * flows: record pages, waiting bets, chases, and every error text on messages. Records come from
 * TaldaTorPagingSource, called directly with Refresh or Append parameters. nextKey and
 * loadingRecords carry the paging state between calls. Cancelling a bet rewrites the waiting list
 * in place rather than reloading it.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.common.page.bet_record

import androidx.lifecycle.viewModelScope
import androidx.paging.PagingSource
import app.account.BaseViewModel
import app.api.BetApi
import app.api.ChaseApi
import app.bet.mapper.toTaldaTorCard
import fx.IoDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.vietnam.ChaseRecordInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ChaseRecordOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.toErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.model.data.request.TaldaTorPagingSource
import org.sytavik.wbpalmstar.uex11818.base.model.repository.BetRepository
import org.sytavik.wbpalmstar.uex11818.base.network.request.settle.BetCancelRequest
import org.sytavik.wbpalmstar.uex11818.base.network.request.settle.BetSettleRequest
import org.sytavik.wbpalmstar.uex11818.base.network.result.bet_record.TaldaTorOutput
import org.sytavik.wbpalmstar.uex11818.base.network.result.settle.BetSettledOutputData
import org.sytavik.wbpalmstar.uex11818.base.ui.common.page.bet_record.data.TaldaTorCardData

/**
 * The bet records screen's data: the lottery bet records page by page (TaldaTorPagingSource), the
 * bets waiting for their draw (which one may cancel while their turn takes bets), and the chases.
 */
class BetRecordViewModel(
    betRepository: BetRepository,
    private val betApi: BetApi,
    private val chaseApi: ChaseApi,
) : BaseViewModel() {

    private val outputs = MutableSharedFlow<TaldaTorOutput?>(extraBufferCapacity = 8)
    private val pagingSource = TaldaTorPagingSource(betRepository, outputs)
    /**
     * Key of the next page; null before the first load and after the last page.
     */
    private var nextKey: Int? = null
    /**
     * Set before the coroutine starts and cleared after the result is handled, so only one record
     * load runs at a time.
     */
    private var loadingRecords = false

    /** A loaded page of records: whether it is the first page, and its cards. */
    val recordPages = MutableSharedFlow<Pair<Boolean, List<TaldaTorCardData>>>(replay = 1, extraBufferCapacity = 4)
    /**
     * null until the first successful load, so the screen can tell "not loaded" from "empty".
     */
    val unsettled = MutableStateFlow<List<BetSettledOutputData>?>(null)
    val chases = MutableStateFlow<List<ChaseRecordOutput.RowsData>?>(null)
    /**
     * No replay, so a message emitted while nothing collects is dropped.
     */
    val messages = MutableSharedFlow<String>(extraBufferCapacity = 4)

    fun hasMoreRecords(): Boolean = nextKey != null

    /** The first page of records, or (first = false) the next one when there is one. */
    fun loadRecords(first: Boolean) {
        // For example, loadRecords(false) after the last page, with nextKey null, returns at once.
        if (loadingRecords || (!first && nextKey == null)) return
        loadingRecords = true
        viewModelScope.launch(Dispatchers.IO + IoDispatcher) {
            val key = nextKey
            // A first load, or a missing key, refreshes with no key; otherwise the page after
            // nextKey, as read inside the coroutine, is appended.
            val params: PagingSource.LoadParams<Int> =
                if (first || key == null) PagingSource.LoadParams.Refresh(null, TaldaTorPagingSource.PAGE_SIZE, false)
                else PagingSource.LoadParams.Append(key, TaldaTorPagingSource.PAGE_SIZE, false)
            when (val result = pagingSource.load(params)) {
                is PagingSource.LoadResult.Page -> {
                    // A null nextKey from the source ends paging, and hasMoreRecords turns false.
                    nextKey = result.nextKey
                    recordPages.emit(first to result.data.map { it.toTaldaTorCard() })
                }
                is PagingSource.LoadResult.Error -> messages.emit(result.throwable.toErrorOutput().msg.orEmpty())
                else -> Unit
            }
            loadingRecords = false
        }
    }

    fun loadUnsettled() {
        viewModelScope.launch(Dispatchers.IO + IoDispatcher) {
            try {
                val reply = betApi.getUnsettledBets(BetSettleRequest())
                // A failed reply leaves the old list in place and only emits its message.
                if (reply.isSuccess) unsettled.value = reply.rows.orEmpty() else messages.emit(reply.message)
            } catch (e: Exception) {
                messages.emit(e.toErrorOutput().msg.orEmpty())
            }
        }
    }

    /** Cancels a waiting bet: it stays in the list, shown cancelled, and the stake comes back. */
    fun cancel(orderNo: String) {
        viewModelScope.launch(Dispatchers.IO + IoDispatcher) {
            try {
                val reply = betApi.cancelBetOrder(BetCancelRequest(orderNo))
                if (reply.success == true) {
                    // The matching bet becomes the reply's copy, or a copy with status 2 when the
                    // reply carries none; status 2 shows as cancelled, with no cancel button. A
                    // list not yet loaded stays null.
                    unsettled.value = unsettled.value?.map { if (it.orderNo == orderNo) reply.t ?: it.copy(status = 2) else it }
                    // The coroutine waits here until the user-money flow completes; its values are
                    // ignored.
                    UserDataManager.getUserMoney().collect {}
                } else {
                    messages.emit(reply.msg.orEmpty())
                }
            } catch (e: Exception) {
                messages.emit(e.toErrorOutput().msg.orEmpty())
            }
        }
    }

    fun loadChases() {
        viewModelScope.launch(Dispatchers.IO + IoDispatcher) {
            try {
                val reply = chaseApi.getChaseList(ChaseRecordInput())
                // As with the waiting bets, a failure keeps the last list.
                if (reply.success == true) chases.value = reply.rows.orEmpty() else messages.emit(reply.msg.orEmpty())
            } catch (e: Exception) {
                messages.emit(e.toErrorOutput().msg.orEmpty())
            }
        }
    }
}
