package org.sytavik.wbpalmstar.uex11818.base.model.repository

import app.api.QuestApi

/** Quests as the app (device 1 = Android) asks for them. */
class QuestRepository(private val questApi: QuestApi) {

    suspend fun checkQuest() = questApi.checkQuest(DEVICE)

    companion object {
        const val DEVICE = 1
    }
}
