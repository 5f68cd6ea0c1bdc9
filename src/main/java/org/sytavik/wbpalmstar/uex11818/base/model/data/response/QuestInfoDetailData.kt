package org.sytavik.wbpalmstar.uex11818.base.model.data.response

import android.graphics.drawable.Drawable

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
    val questLabel: String? = null,
    val introduction: String? = null,
    val showIntroduction: Int? = null,
    val status: Long? = null,
    var deliverStatus: Long? = null,
    val rewardId: Long? = null,
    val rewardIdV2: String? = null,
    val rewardType: Long? = null,
    val rewardValue: Double? = null,
    val conditionType: String? = null,
    val conditionSubType: String? = null,
    val conditionValue: String? = null,
    val progressValue: String? = null,
    val redirectType: String? = null,
    val finishRule: String? = null,
    val canDeliver: Boolean? = null,
    val reachAmount: Boolean = false,
    var isRead: Boolean = false,
    val limitedGame: List<LimitedGame>? = null,
) {
    /** Opened in the list: shows the introduction below the card. */
    @Transient
    var isExpand: Boolean = false

    /** The reward art the card animates (loaded by the view model). */
    @Transient
    var animationDrawable: Drawable? = null

    @Transient
    var singleAnimationDrawable: Drawable? = null

    val rewardTypeEnum: RewardType? get() = RewardType.toEnum(rewardType)
    val conditionTypeEnum: ConditionType? get() = ConditionType.toEnum(conditionType)
    val conditionSubTypeFundEnum: ConditionSubType? get() = ConditionSubType.toEnum(conditionSubType)
    val redirectTypeEnum: RedirectType? get() = RedirectType.toEnum(redirectType)

    fun getTaskType(): TaskType? = TaskType.valueOf(questType)
}
