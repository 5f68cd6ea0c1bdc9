package org.sytavik.wbpalmstar.uex11818.base.data.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import app.api.ChatApi
import app.network.ServiceCreator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import logging.AppLogger
import org.sytavik.wbpalmstar.uex11818.base.data.manager.ChatManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager

/**
 * Opens the user's chat session: when started without one, it asks the chat server for the
 * session (ChatApi.initChat) and keeps it in ChatManager, then stops.
 */
class ChatService : Service() {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (ChatManager.chatConfigOutput != null || !LoginManager.isLogin()) {
            stopSelf(startId)
            return START_NOT_STICKY
        }
        scope.launch {
            try {
                val guest = if (LoginManager.isGuestLogin()) "guest" else "user"
                val response = ServiceCreator.create(ChatApi::class.java)
                    .initChat(guest, mapOf("token" to LoginManager.loadToken()))
                response.body()?.takeIf { response.isSuccessful && it.success == true }?.let { ChatManager.setChatConfigOutput(it) }
            } catch (e: Exception) {
                AppLogger.error(e)
            }
            stopSelf(startId)
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }
}
