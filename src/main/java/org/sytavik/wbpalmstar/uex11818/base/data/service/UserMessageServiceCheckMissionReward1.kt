/*
 * Emits a user's completed quests one by one to the shared mission notification flow, recording
 * each quest id first and pausing between emissions.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.service

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.TimelineOutput

internal class UserMessageServiceCheckMissionReward1(
    private val userId: Int,
    private val list: List<TimelineOutput.QuestCompleteVO>,
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        // Creates the user's record set on first use; because it is a set, each quest id is kept
        // only once even if it arrives again.
        if (UserMessageService.userMissionNotifyRecordMap[userId] == null) {
            UserMessageService.userMissionNotifyRecordMap[userId] = LinkedHashSet()
        }
        list.forEachIndexed { _, vo ->
            // Remember the quest so the user is not notified about it twice
            UserMessageService.userMissionNotifyRecordMap[userId]?.add(vo.questId)
            UserMessageService._missionNotifyFlow.emit(vo)
            // Space out consecutive mission notifications
            delay(800L)
        }
    }
}
