/*
 * Handles the outcome of claiming rewards. It picks the selected rewards, marks them delivered in
 * the cached quest info in the background, and emits one AllSuccess event whose reward type
 * depends on which totals are positive. The marking coroutine is launched but not awaited, so the
 * event can be emitted before the statuses are updated and refreshRewardState runs.
 */
package app.account

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import androidx.lifecycle.viewModelScope
import fx.IoDispatcher
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.DeliverStatus
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.QuestRewardData
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.RewardType

class RewardDistributor(
    private val allRewards: List<QuestRewardData>,
    private val taskViewModel: TaskViewModel,
    private val selectedIds: List<String>?,
    private val rewardsToClaim: List<QuestRewardData>
) {

    suspend fun distribute(scope: CoroutineScope) {
        val rewardList = mutableListOf<QuestRewardData>()
        val ids = selectedIds
        for (reward in allRewards) {
            // A null selectedIds list selects nothing, so the totals are computed over an empty
            // list.
            if (ids != null && ids.contains(reward.rewardIdV2)) {
                rewardList.add(reward)
            }
        }
        val totals = taskViewModel.computeRewardTotals(rewardList)
        scope.launch(Dispatchers.Default + IoDispatcher.get()) {
            for (rewardData in rewardList) {
                // Quest info is read again for each reward. If the info or its rewards list is
                // null, that reward is skipped.
                val list = taskViewModel.getQuestInfoData()?.t?.rewards ?: continue
                val matched = list.find { it.rewardIdV2 == rewardData.rewardIdV2 }
                if (matched != null) {
                    matched.deliverStatus = DeliverStatus.COMPLETED.code
                }
            }
            taskViewModel.refreshRewardState()
        }
        // The case is chosen from the pair returned by computeRewardTotals, award first and bonus
        // second, with null counted as 0. For example, (5.0, 3.0) gives BOTH, (5.0, 0.0) gives
        // AWARD, (0.0, 3.0) gives BONUS, and (0.0, 0.0) emits nothing.
        val totalAward = totals.first ?: 0.0
        if (totalAward > 0.0) {
            val bonus = totals.second ?: 0.0
            if (bonus > 0.0) {
                taskViewModel.viewModelScope.launch(IoDispatcher.get()) {
                    taskViewModel.getQuestInfoEvents().emit(
                        TaskViewModel.Event.AllSuccess(
                            RewardType.BOTH,
                            totals.first,
                            totals.second,
                            isDialogClose()
                        )
                    )
                }
                // Returning here stops the AWARD branch below from emitting a second event.
                return
            }
        }
        val award = totals.first ?: 0.0
        if (award > 0.0) {
            taskViewModel.viewModelScope.launch(IoDispatcher.get()) {
                taskViewModel.getQuestInfoEvents().emit(
                    TaskViewModel.Event.AllSuccess(
                        RewardType.AWARD,
                        totals.first,
                        null,
                        isDialogClose()
                    )
                )
            }
        } else {
            val bonus = totals.second ?: 0.0
            if (bonus > 0.0) {
                taskViewModel.viewModelScope.launch(IoDispatcher.get()) {
                    taskViewModel.getQuestInfoEvents().emit(
                        TaskViewModel.Event.AllSuccess(
                            RewardType.BONUS,
                            null,
                            totals.second,
                            isDialogClose()
                        )
                    )
                }
            }
        }
    }

    /**
     * True when selectedIds is non-null and holds as many ids as rewardsToClaim holds rewards. The
     * result is passed in every AllSuccess event.
     */
    private fun isDialogClose(): Boolean {
        val ids = selectedIds
        return ids != null && rewardsToClaim.size == ids.size
    }
}
