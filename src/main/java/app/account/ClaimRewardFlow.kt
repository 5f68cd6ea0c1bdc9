/*
 * Asks the task view model's repository to claim the reward with rewardId and emits that result,
 * unchanged, into the given collector.
 */
package app.account

import kotlinx.coroutines.flow.FlowCollector
import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult

class ClaimRewardFlow(
    private val taskViewModel: TaskViewModel,
    private val rewardId: String
) {
    suspend fun emitClaimResult(collector: FlowCollector<RepoApiResult<BaseResponseData>>) {
        collector.emit(taskViewModel.repository.claimReward(rewardId))
    }
}
