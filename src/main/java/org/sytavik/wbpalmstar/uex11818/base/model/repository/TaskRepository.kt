package org.sytavik.wbpalmstar.uex11818.base.model.repository

import app.api.QuestApi

/** The missions the home screen asks for: the mission popups shown after login. */
class TaskRepository(private val questApi: QuestApi) {

    suspend fun getPromotionPopups() = questApi.getPromotionPopups(QuestRepository.DEVICE)
}
