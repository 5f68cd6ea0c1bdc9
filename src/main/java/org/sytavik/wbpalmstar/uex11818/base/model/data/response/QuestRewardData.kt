/*
 * Carries one quest reward record. deliverStatus is mutable so it can be updated in place, and the
 * raw rewardType code is resolved to RewardType when the object is built.
 */
package org.sytavik.wbpalmstar.uex11818.base.model.data.response
data class QuestRewardData(
    val questId: Long?,
    val questName: String?,
    val rewardId: Long?,
    val recordId: Long?,
    val rewardType: Long?,
    val rewardValue: Double?,
    var deliverStatus: Long?,
    val expiredDate: Long?,
    val showIntroduction: Int?,
    val introduction: String?,
    val questLabel: String?,
    val rewardIdV2: String? = null,
) {
    /** The reward art the card animates (loaded by the view model). */
    @Transient
    var animationDrawable: android.graphics.drawable.Drawable? = null

    /**
     * Computed once in the constructor from rewardType through RewardType.toEnum.
     */
    val rewardTypeEnum: RewardType? =
        RewardType.toEnum(rewardType)
}
