/*
 * Wraps one repository call as a flow source. Collecting it fetches the requested page of lottery
 * history for the last-played game and emits the raw response once.
 */
package app.account

import kotlinx.coroutines.flow.FlowCollector
import retrofit2.Response
import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager
import org.sytavik.wbpalmstar.uex11818.base.network.result.last_lottery.LastLotteryByPageOutput

class LoadLotteryPageFlow(
    private val viewModel: LotteryViewModel,
    private val page: Int
) {
    suspend fun collect(
        collector: FlowCollector<Response<LastLotteryByPageOutput>>
    ) {
        // Exceptions from the repository call are not caught here and reach the caller of collect.
        collector.emit(
            viewModel.getLotteryRepository().lastLotteryByPage(
                GameConfigManager.getGameDataByCode(GameConfigManager.getLastGameCode())?.gameId.toString(),
                1,
                page
            )
        )
    }
}
