/*
 * Runs the chat connection as a started, unbound service whose state sits in three places. The
 * webSocket field holds the socket, the connecting flag stops a repeated start from opening a
 * second connection, and ChatManager.isConnected is visible to other code. onStartCommand launches
 * connect on the IO scope, and the socket listener later flips the flags when the server confirms
 * login. Every failure or socket close funnels into fail, which clears both flags and posts
 * CHAT_DISCONNECT, so a later start can connect again. The bus registration made in onCreate is
 * undone in onDestroy.
 */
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
import lanbezo.zywx.wbpalmstar.uex11818.data.remote.response.chat.ChatMessage
import lanbezo.zywx.wbpalmstar.uex11818.interfaces.eventBus.chat.ChatDataEvent
import lanbezo.zywx.wbpalmstar.uex11818.interfaces.eventBus.chat.ChatGroupReceiveEvent
import lanbezo.zywx.wbpalmstar.uex11818.interfaces.eventBus.chat.ChatGroupRequestEvent
import lanbezo.zywx.wbpalmstar.uex11818.interfaces.eventBus.chat.ChatStateEvent
import lanbezo.zywx.wbpalmstar.uex11818.interfaces.eventBus.chat.ChatSystemMessageEvent
import logging.AppLogger
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONObject
import org.sytavik.wbpalmstar.uex11818.base.data.manager.ChatManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager

/**
 * The user's chat session: when started it opens the session (ChatApi.initChat) into ChatManager,
 * fetches the socket's sign data, connects to the chat room server (the session's room.chatRoomUrl)
 * and logs in, posting each step as a ChatStateEvent. While connected it sends the chat pages'
 * ChatGroupRequestEvents and posts what the server sends back as ChatGroupReceiveEvents (system
 * messages as ChatSystemMessageEvents). Stopping the service closes the socket.
 */
class ChatService : Service() {

    /**
     * Keeps connect's network calls off the main thread. SupervisorJob stops one failed child from
     * cancelling the scope, and onDestroy cancels the scope as a whole.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var webSocket: WebSocket? = null
    /**
     * True from launching connect until the server's type-1 frame or a failure; while it is true,
     * repeated starts do nothing.
     */
    private var connecting = false
    private val bus get() = EventBus.getDefault()

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        bus.register(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A logged-out user gets no chat: this start stops the service at once, and
        // START_NOT_STICKY keeps it from restarting if killed.
        if (!LoginManager.isLogin()) {
            stopSelf(startId)
            return START_NOT_STICKY
        }
        when {
            // Already logged in to the room, so only CHAT_CONNECTED is posted again and the socket
            // is left alone.
            ChatManager.isConnected -> bus.post(ChatStateEvent(ChatStateEvent.ChatStep.CHAT_CONNECTED))
            !connecting -> {
                connecting = true
                scope.launch { connect() }
            }
        }
        return START_NOT_STICKY
    }

    private suspend fun connect() {
        try {
            val api = ServiceCreator.create(ChatApi::class.java)
            bus.post(ChatStateEvent(ChatStateEvent.ChatStep.CHAT_CONFIG))
            // A config already stored in ChatManager is reused and initChat is skipped. A fresh
            // config is kept only when the HTTP call succeeded and its body reports success;
            // otherwise config stays null.
            val config = ChatManager.chatConfigOutput ?: run {
                val guest = if (LoginManager.isGuestLogin()) "guest" else "user"
                val response = api.initChat(guest, mapOf("token" to LoginManager.loadToken()))
                response.body()?.takeIf { response.isSuccessful && it.success == true }?.also { ChatManager.setChatConfigOutput(it) }
            }
            val url = config?.room?.chatRoomUrl
            // Without a config or a room URL there is nothing to connect to, so the attempt ends
            // as a disconnect.
            if (config == null || url.isNullOrEmpty()) {
                fail()
                return
            }
            bus.post(ChatDataEvent(ChatDataEvent.DataType.CHAT_CONFIG, config))
            bus.post(ChatStateEvent(ChatStateEvent.ChatStep.CHAT_SIGN))
            val signData = api.getChatSignData("chat/sign.do?token=${config.token}")
            ChatManager.signData = signData
            bus.post(ChatStateEvent(ChatStateEvent.ChatStep.CHAT_CONNECT))
            // newWebSocket returns at once and the outcome arrives through the listener, so
            // connecting stays true until type 1 or a failure.
            webSocket = OkHttpClient().newWebSocket(Request.Builder().url(url).build(), listener(config.token, signData.t?.sign))
        } catch (e: Exception) {
            AppLogger.error(e)
            fail()
        }
    }

    /**
     * The shared end of every failed path; clearing connecting lets the next onStartCommand launch
     * connect again.
     */
    private fun fail() {
        connecting = false
        ChatManager.isConnected = false
        bus.post(ChatStateEvent(ChatStateEvent.ChatStep.CHAT_DISCONNECT))
    }

    private fun listener(token: String?, sign: String?) = object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            // org.json's put removes a key whose value is null, so a missing token or sign is left
            // out of the LOGIN frame instead of being sent as null.
            webSocket.send(JSONObject().put("type", "LOGIN").put("token", token).put("sign", sign).toString())
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            // Text that is not a JSON object is ignored. optInt gives 0 when type is missing, so
            // such a frame reaches the else branch as type 0.
            val frame = runCatching { JSONObject(text) }.getOrNull() ?: return
            val type = frame.optInt("type")
            val content = frame.optString("content")
            when (type) {
                1 -> {
                    connecting = false
                    ChatManager.isConnected = true
                    bus.post(ChatStateEvent(ChatStateEvent.ChatStep.CHAT_CONNECTED))
                }
                // Types 13 and 14 become system messages that carry only their type; content is
                // not passed on.
                13, 14 -> bus.post(ChatSystemMessageEvent(type, ChatMessage().apply { chatType = type }))
                else -> bus.post(ChatGroupReceiveEvent(type, content))
            }
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = closed(webSocket)

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = closed(webSocket)
    }

    private fun closed(socket: WebSocket) {
        // Only the current socket counts, so a close or failure reported by an older socket cannot
        // clear a newer one or post a disconnect.
        if (socket == webSocket) {
            webSocket = null
            fail()
        }
    }

    /** A chat page's request, sent to the chat server as {"type":<request>, groupId, content, data}. */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: ChatGroupRequestEvent) {
        // A request that arrives while no socket is open is dropped, not queued.
        val socket = webSocket ?: return
        // The request type goes out as the enum constant's name, whereas the frames the server
        // sends carry numeric types.
        val frame = JSONObject().put("type", event.type.name).put("groupId", event.groupId).put("content", event.content)
        event.updateGroupEntity?.let { entity ->
            frame.put("data", JSONObject().put("groupId", entity.groupId).put("groupName", entity.groupName)
                .put("password", entity.password).put("userIds", entity.userIds?.let { JSONArray(it) }))
        }
        socket.send(frame.toString())
    }

    /**
     * The bus is unregistered first, so no request reaches a socket that is closing; 1000 is the
     * WebSocket normal-closure code. webSocket is nulled before the close callback arrives, so
     * closed() ignores that callback and posts no disconnect.
     */
    override fun onDestroy() {
        bus.unregister(this)
        webSocket?.close(1000, null)
        webSocket = null
        connecting = false
        ChatManager.isConnected = false
        scope.cancel()
        super.onDestroy()
    }
}
