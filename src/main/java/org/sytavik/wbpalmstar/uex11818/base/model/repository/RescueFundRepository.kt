package org.sytavik.wbpalmstar.uex11818.base.model.repository

import app.api.RescueFundApi

/** The relief fund activity: its info, the user's profit in the period, and the claim. */
class RescueFundRepository(private val rescueFundApi: RescueFundApi) {

    suspend fun getRescueFundInfo(activityId: String) = rescueFundApi.getRescueFundInfo(activityId)

    suspend fun getUserProfitInfo(activityId: String) = rescueFundApi.getUserProfitInfo(mapOf("activityId" to activityId))

    suspend fun applyDranoDor(activityId: String) = rescueFundApi.applyRescueFund(mapOf("activityId" to activityId))
}
