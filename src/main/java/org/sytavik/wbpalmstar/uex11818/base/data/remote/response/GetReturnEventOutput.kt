package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

/**
 * The user's return event: the deposit goal and what was deposited towards it, the level reached,
 * the close time (epoch ms), the rules text and the reward ladder (one row per level).
 */
class GetReturnEventOutput : BaseOutput() {
    var t: Data? = null

    class Data(
        val activityId: String? = null,
        val activityName: String? = null,
        val level: Long? = null,
        val targetDeposit: Long? = null,
        val currentDeposit: Long? = null,
        val totalReward: Double? = null,
        val endTime: Long? = null,
        val rules: String? = null,
        val rewardLogs: List<ReturnEventRewardLog>? = null,
    )
}
