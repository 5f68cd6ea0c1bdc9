package org.sytavik.wbpalmstar.uex11818.base.model.repository

import app.api.UserRewardApi
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.MoneyHistoryInput

/** Commission and reward records: the turnover check list and the reward history. */
class CommissionRepository(private val userRewardApi: UserRewardApi) {

    suspend fun getUserCommissionDataList() = userRewardApi.getWithdrawCheck()

    /** isOutput picks the follow-bet rewards instead of the red-packet rewards. */
    suspend fun getCommissionHistory(isOutput: Boolean, input: MoneyHistoryInput) =
        if (isOutput) userRewardApi.getFollowBetRewardList(input.toMap()) else userRewardApi.getUserPacketList(input.toMap())
}
