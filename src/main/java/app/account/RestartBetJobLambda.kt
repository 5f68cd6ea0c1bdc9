/*
 * Restarts the view model's refresh job, which loads the user's unsettled bets for the current
 * game and splits them into settled and unsettled rows. A banned game cancels all jobs instead.
 * The ban is checked both before launching and inside the job. The job waits for game time,
 * fetches the list and keeps rows only for the current turn.
 */
package app.account

import kotlinx.coroutines.Dispatchers
import androidx.lifecycle.viewModelScope
import api.ApiClient
import fx.IoDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.SolriNiaUserData

class RestartBetJobLambda(
    private val viewModel: LotteryViewModel
) {
    suspend operator fun invoke() {
        val gameCode = GameConfigManager.getLastGameCode()
        val game = GameConfigManager.getGameDataByCode(gameCode)
        if (game?.ban == 1) {
            viewModel.cancelJobs()
            return
        }

        // Cancelling the previous job first stops two refreshes started here from overlapping.
        viewModel.getRefreshJob()?.cancel()
        viewModel.setRefreshJob(
            viewModel.viewModelScope.launch(Dispatchers.IO + IoDispatcher.get()) {
                // The game may have been banned before this job started
                if (GameConfigManager.getGameDataByCode(GameConfigManager.getLastGameCode())?.ban == 1) {
                    viewModel.cancelJobs()
                    return@launch
                }
                // Polls every 200 ms, because the turn comparison below needs game time. The loop
                // ends only when it appears or the job is cancelled.
                while (viewModel.getGameTimeOutput() == null) {
                    delay(200)
                }
                val response = ApiClient.betApi().getUnsettledUserList(
                    GameConfigManager.getGameDataByCode(
                        GameConfigManager.getLastGameCode()
                    )?.gameId.toString()
                )

                // Rows are only used when they belong to the current turn
                val datas: List<SolriNiaUserData> =
                    runCatching {
                        response.body()?.let {
                            if (!response.isSuccessful) return@runCatching null
                            if (
                                it.other?.turnNum ==
                                viewModel.getGameTimeOutput()?.t?.turnNum
                            ) {
                                return@runCatching it.rows
                            }
                            return@runCatching null

                        }
                    }.getOrNull() ?: run {
                        viewModel.resultFlow().emit(emptyList())
                        return@launch
                    }

                val unsettled: MutableList<SolriNiaUserData> = mutableListOf()
                val settled: MutableList<SolriNiaUserData> = mutableListOf()

                // Split rows by whether their server-adjusted add time has already passed
                datas.forEach {
                    // A missing or unparsable time counts as 0, so that row is settled. For
                    // example, addTime 1000 with diffTime 50 gives 1050, which is settled once the
                    // clock reaches 1050.
                    val addTime = it.addTime?.toLongOrNull()?.let { time ->
                        time + UserDataManager.diffTime
                    } ?: 0L
                    if (addTime <= System.currentTimeMillis()) settled.add(it) else unsettled.add(it)
                }

                viewModel.resultFlow().emit(settled)
                viewModel.emitUnsettledRows(unsettled)
            }
        )

    }

}
