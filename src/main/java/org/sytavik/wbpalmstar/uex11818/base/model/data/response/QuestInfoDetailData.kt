package org.sytavik.wbpalmstar.uex11818.base.model.data.response

/**
 * One quest of the user's quest list (the mission centre's entry): its id, kind ("BASIC", "DAILY",
 * "LIMITED_TIME"), end (server ms) and overall state.
 */
data class QuestInfoDetailData(
    val questId: Long? = null,
    val questName: String? = null,
    val questType: String? = null,
    val endDate: Long? = null,
    var taskOverallStatusType: TaskOverallStatus? = null,
) {
    fun getTaskType(): TaskType? = TaskType.valueOf(questType)
}
