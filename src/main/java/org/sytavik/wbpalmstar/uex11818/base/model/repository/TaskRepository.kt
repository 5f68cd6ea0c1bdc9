/*
 * Sends quest calls to QuestApi with the device code QuestRepository.DEVICE. getQuestInfo picks
 * the guest or user request from LoginManager at call time, so the same call follows a login. Two
 * claim-all forms exist: one takes Int ids and turns them into strings, the other sends string ids
 * as given.
 */
package org.sytavik.wbpalmstar.uex11818.base.model.repository

import app.api.QuestApi
import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager
import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.QuestInfoData
import retrofit2.Response

/** The missions: the user's quests (a guest's when not logged in), joining, claiming, and the popups shown after login. */
class TaskRepository(private val questApi: QuestApi) {

    suspend fun getPromotionPopups() = questApi.getPromotionPopups(QuestRepository.DEVICE)

    suspend fun getQuestInfo(): Response<QuestInfoData> =
        if (LoginManager.isUserLogin()) questApi.getQuestInfo(QuestRepository.DEVICE)
        else questApi.getGuestQuestInfo(QuestRepository.DEVICE)

    suspend fun claimReward(rewardId: String): Response<BaseResponseData> =
        questApi.claimReward(mapOf("rewardId" to rewardId))

    /**
     * A null quest id is sent as 0; the cast only changes the static type of the response.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun joinQuest(mQuestId: Long?): Response<BaseResponseData> =
        questApi.joinQuest(mapOf("questId" to (mQuestId ?: 0L)), QuestRepository.DEVICE) as Response<BaseResponseData>

    /**
     * For example ids [3, 7] are sent as rewardIds ["3", "7"].
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun claimAllReward(rewardIds: List<Int>): Response<BaseResponseData> =
        questApi.claimAllReward(mapOf("rewardIds" to rewardIds.map { it.toString() })) as Response<BaseResponseData>

    suspend fun claimAllRewardIds(rewardIds: List<String>) = questApi.claimAllReward(mapOf("rewardIds" to rewardIds))

    suspend fun markRead(questIds: List<Long>) = questApi.markQuestInfoRead(mapOf("questIds" to questIds))
}
