/*
 * Forwards promotion calls to PromotionApi, packing single ids or codes into one-key maps as
 * request bodies; it keeps no state and checks none of the values itself.
 */
package org.sytavik.wbpalmstar.uex11818.base.model.repository

import app.api.PromotionApi
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.CollectPageInput

/** The promotion page: activities, awards, collected bonuses and what the user has read. */
class PromotionRepository(private val promotionApi: PromotionApi) {

    suspend fun getPromotions() = promotionApi.getPromotions()

    suspend fun getPromotionsLogin() = promotionApi.getPromotionsLogin()

    suspend fun applyAward(awardId: String) = promotionApi.applyAward(mapOf("awardId" to awardId))

    suspend fun getBonusCollect(input: CollectPageInput) = promotionApi.getBonusCollect(input)

    suspend fun getBonusRedirectEvent() = promotionApi.getBonusRedirectEvent()

    /**
     * A null id is sent as 0, so the request always carries the key; for example
     * updatePromotionActivityRead(null) sends activityId 0.
     */
    suspend fun updatePromotionActivityRead(activityId: Long?) =
        promotionApi.markActivityRead(mapOf("activityId" to (activityId ?: 0L)))

    /**
     * Same null-to-0 rule as above, under the key promotionId.
     */
    suspend fun updatePromotionGeneralActivityRead(promotionId: Long?) =
        promotionApi.markGeneralActivityRead(mapOf("promotionId" to (promotionId ?: 0L)))

    suspend fun redeemPromotionCode(code: String) = promotionApi.redeemPromotionCode(mapOf("code" to code))

    suspend fun getPromotionCodeRule() = promotionApi.getPromotionCodeRule()
}
