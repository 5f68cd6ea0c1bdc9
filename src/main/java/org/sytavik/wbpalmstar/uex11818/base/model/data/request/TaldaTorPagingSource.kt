/*
 * Loads TaldaTor records one numbered page at a time for Paging 3, starting at page 1 with 30 rows
 * per request through BetRepository. Each successful load emits the whole response to the shared
 * flow before returning its rows as a page. A failed load emits null instead, so collectors can
 * follow response-level data or failures next to the paged list.
 */
package org.sytavik.wbpalmstar.uex11818.base.model.data.request

import androidx.paging.PagingSource
import androidx.paging.PagingSource.LoadParams
import androidx.paging.PagingSource.LoadResult
import androidx.paging.PagingState
import kotlinx.coroutines.flow.MutableSharedFlow
import org.sytavik.wbpalmstar.uex11818.base.model.repository.BetRepository
import org.sytavik.wbpalmstar.uex11818.base.network.request.bet_record.TaldaTorRequest
import org.sytavik.wbpalmstar.uex11818.base.network.result.bet_record.TaldaTorOutput
import org.sytavik.wbpalmstar.uex11818.base.network.result.bet_record.TaldaTorOutputData

class TaldaTorPagingSource(
    private val betRepository: BetRepository,
    private val taldaTorOutputFlow: MutableSharedFlow<TaldaTorOutput?>,
) : PagingSource<Int, TaldaTorOutputData>() {
    companion object {
        const val DEFAULT_PAGE_INDEX = 1
        const val PAGE_SIZE = 30
    }

    override fun getRefreshKey(state: PagingState<Int, TaldaTorOutputData>): Int? {
        return state.anchorPosition?.let { pageInPosition ->
            val anchorPage = state.closestPageToPosition(pageInPosition)
            // The anchor page's own number comes back from its neighbour keys: prevKey 2 gives 3,
            // or, on the first page, nextKey 2 gives 1.
            anchorPage?.prevKey?.plus(1) ?: anchorPage?.nextKey?.minus(1)
        }
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, TaldaTorOutputData> {
        try {
            val pageNumber = params.key ?: DEFAULT_PAGE_INDEX
            val bonusRecordRequest = TaldaTorRequest(
                number = pageNumber,
                size = PAGE_SIZE,

                )
            // A null body makes the !! throw, and the catch below turns that into an Error result.
            val bonusRecordOutput: TaldaTorOutput = betRepository.getTaldaTorList(bonusRecordRequest).body()!!
            taldaTorOutputFlow.emit(bonusRecordOutput)
            // A page shorter than PAGE_SIZE ends the list, so a final page of exactly 30 rows
            // costs one more request. A page without rows is an empty last page.
            val isEndOfList = bonusRecordOutput.rows == null || bonusRecordOutput.rows.size != PAGE_SIZE

            return LoadResult.Page(
                bonusRecordOutput.rows.orEmpty(),
                prevKey = if (pageNumber == DEFAULT_PAGE_INDEX) null else pageNumber - 1,
                nextKey = if (isEndOfList) null else pageNumber + 1,
            )
        } catch (exception: Exception) {
            // Null tells collectors that this load failed.
            taldaTorOutputFlow.emit(null)
            return LoadResult.Error(exception)
        }
    }
}
