package org.sytavik.wbpalmstar.uex11818.base.model.repository

import app.api.UserApi
import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.TimelineOutput

/** The timeline the app polls: the guest's, or the signed-in user's for the game being played. */
class TimelineRepository(private val userApi: UserApi) {

    suspend fun getTimeline(): TimelineOutput {
        val gameId = GameConfigManager.getGameDataByCode(GameConfigManager.lastGameCode)?.gameId
        return if (LoginManager.isLogin() && gameId != null) userApi.getTimelineByGame(gameId.toString())
        else userApi.getTimelineGuest()
    }
}
