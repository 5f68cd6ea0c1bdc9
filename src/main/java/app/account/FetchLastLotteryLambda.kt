/*
 * Validates a page of lottery results and publishes it to the view model's flows, throwing when
 * the page is empty or stale. The first row's turnNum must match the stored last lottery data.
 * History receives the rows in chunks of ten on a separately launched coroutine, so its emission
 * may finish before or after the direct lottery flow emission.
 */
package app.account

import kotlinx.coroutines.Dispatchers
import fx.IoDispatcher
import app.account.LotteryViewModel.HistoryState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.sytavik.wbpalmstar.uex11818.base.network.result.last_lottery.LastLotteryByPageOutput

class FetchLastLotteryLambda(
    private val output: LastLotteryByPageOutput?,
    private val viewModel: LotteryViewModel,
    private val updateLast: Boolean
) {
    @Throws(Exception::class)
    suspend operator fun invoke(
        viewModelScope: CoroutineScope
    ) {
        output
            ?.rows
            ?.takeIf { it.isNotEmpty() }
            ?.let { rows ->
                if (rows[0].turnNum == viewModel.getLastLotteryData()?.turnNum) {
                    viewModelScope.launch(Dispatchers.Default + IoDispatcher.get()) {
                        // For example, 25 rows become pages of 10, 10 and 5.
                        viewModel.historyFlow().emit(HistoryState.Page(rows.chunked(10)))
                    }
                    if (updateLast) viewModel.updateLastLotteryData(rows)
                    viewModel.lotteryFlow().emit(rows)
                } else {
                    throw Exception("Success but data not updated.")
                }
            } ?: throw Exception("Success but empty data.")
    }
}
