/*
 * Suspends for a span derived from the bet's addTime, then appends the bet to the end of
 * lastLotteryData.
 */
package app.account

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.SolriNiaUserData

/** Waits the time computed from the bet's add time, then appends the bet to the flow. */
class UnsettledBetTimeCheck(
    private val data: SolriNiaUserData,
    private val viewModel: LotteryViewModel,
) {
    suspend operator fun invoke() {
        // A missing or non-numeric addTime returns without adding the bet.
        val addTimeStr = data.addTime ?: return
        val addTime = addTimeStr.toLongOrNull() ?: return
        // Example: now 10000, diffTime 2000, addTime 5000 gives a 3000 ms wait; zero or less
        // resumes at once.
        val delayTimeValue = System.currentTimeMillis() - UserDataManager.diffTime - addTime
        delay(delayTimeValue)
        viewModel.lastLotteryData.update { current ->
            val newList = current.toMutableList()
            newList.add(data)
            newList
        }
    }
}
