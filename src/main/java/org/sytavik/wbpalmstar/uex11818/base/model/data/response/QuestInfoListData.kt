/*
 * Holds a quest list reply with one list per task type and builds per-type views from it.
 * findTaskType and getInfoDetailList pick a list by TaskType, and getInfoDetailList also drops
 * expired limited-time entries. getTaskTypes and updateAvailableRewardsStatus both build on
 * getInfoDetailList. The latter writes its result onto the shared TaskType constant rather than
 * onto this object.
 */
package org.sytavik.wbpalmstar.uex11818.base.model.data.response
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager

data class QuestInfoListData(
    val basic: List<QuestInfoDetailData>?,
    val daily: List<QuestInfoDetailData>?,
    val limitedTime: List<QuestInfoDetailData>?,
    val rewards: List<QuestRewardData>?,
    val unfinished: Int?,
    val blocked: Long?,
    val weekly: List<QuestInfoDetailData>? = null,
    val monthly: List<QuestInfoDetailData>? = null,
    var rewardCount: Int? = null,
    val unReadCount: Int? = null,
) {
    /**
     * True only when blocked is exactly 1; null or any other value gives false.
     */
    val isBlocked = blocked != null && blocked == 1L

    fun findTaskType(taskId: Long): TaskType? {
        // Lists are checked in this fixed order, so an id present in both basic and daily reports
        // BASIC.
        if (basic?.any { it.questId == taskId } == true) return TaskType.BASIC
        if (daily?.any { it.questId == taskId } == true) return TaskType.DAILY
        if (weekly?.any { it.questId == taskId } == true) return TaskType.WEEKLY
        if (monthly?.any { it.questId == taskId } == true) return TaskType.MONTHLY
        if (limitedTime?.any { it.questId == taskId } == true) return TaskType.LIMITED_TIME
        return null
    }

    fun getInfoDetailList(taskType: TaskType): List<QuestInfoDetailData> {
        return when (taskType) {
            TaskType.BASIC -> basic
            TaskType.DAILY -> daily
            TaskType.WEEKLY -> weekly
            TaskType.MONTHLY -> monthly
            TaskType.LIMITED_TIME -> limitedTime
        }?.filter {
            // Limited-time quests are dropped once their end date (server-adjusted) has passed
            val isNotExpired =
                (it.endDate ?: 0) - UserDataManager.diffTime >= System.currentTimeMillis()
            // Expiry is tested against each entry's own getTaskType, not the requested taskType,
            // and a null list becomes an empty one.
            if (it.getTaskType() == TaskType.LIMITED_TIME) {
                isNotExpired
            } else {
                true
            }
        } ?: emptyList()
    }

    fun getTaskTypes(): List<TaskType> {
        val taskTypes = TaskType.values()
        // Results follow enum declaration order; a type whose only entries are expired
        // limited-time quests is left out.
        return taskTypes.filter { getInfoDetailList(it).isNotEmpty() }
    }

    fun updateAvailableRewardsStatus(taskType: TaskType) {
        val hasAvailableRewards =
            getInfoDetailList(taskType).any { it.taskOverallStatusType == TaskOverallStatus.CLAIMABLE }
                .and(isBlocked.not())
        // The flag lives on the enum constant, so every reader of that TaskType sees it until the
        // next call.
        taskType.hasAvailableRewards = hasAvailableRewards
    }

}
