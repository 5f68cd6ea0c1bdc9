// Stand-in for the platform's chat server (not rebuilt): the chat session (ChatApi.initChat), the
// socket's sign data, and the group chat over a WebSocket (ChatSocketServer). The app's ChatService
// logs in with {"type":"LOGIN",token,sign}; then each request is {"type":<ChatGroupRequestEvent.Type
// name>, groupId, content, data}, and the server answers {"type":n,"content":"<json>"}: 1 logged in,
// 2 group list, 3 history, 4 subscribed, 5 a new message (to every subscriber of the group), 8 group
// changed, 9 group deleted, 10 members, 13 a system message. Groups, members and messages live here,
// per backend; tests add groups with [addGroup].
package stubs.backend

import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger
import stubs.backend.StubBackend.Companion.fail
import stubs.backend.StubBackend.Companion.ok
import stubs.backend.StubBackend.Companion.toJson

object ChatRoutes : Routes {

    /** The public room every user may read and write (ChatConfigOutput.room). */
    const val PUBLIC_ROOM_ID = "0"

    class Group(val id: String, var name: String, val ownerId: Int) {
        val members = linkedSetOf(ownerId)
        val managers = mutableSetOf<Int>()
        var muteStatus = 0
        val messages = mutableListOf<Map<String, Any?>>()

        fun entity() = mapOf(
            "id" to id, "groupName" to name, "ownerId" to ownerId.toString(),
            "managerIds" to managers.map { it.toString() }, "muteStatus" to muteStatus,
            "memberCount" to members.size, "lastMessage" to messages.lastOrNull()?.get("content"),
        )
    }

    private lateinit var backend: StubBackend
    private var socket: ChatSocketServer? = null
    private val ids = AtomicInteger(100)
    private val messageIds = AtomicInteger(1)

    /** Groups by id (the public room among them). */
    val groups = linkedMapOf<String, Group>()

    /** Sign data handed out, by chat token. */
    private val signs = mutableMapOf<String, String>()

    /** Each group's subscribed connections. */
    private val subscribers = mutableMapOf<String, MutableSet<ChatSocketServer.Connection>>()

    /** A group owned by [owner] with [members]; returns it. */
    fun addGroup(name: String, owner: BackendState.User, vararg members: BackendState.User): Group = synchronized(backend.state) {
        Group(ids.incrementAndGet().toString(), name, owner.id).also { g ->
            members.forEach { g.members += it.id }
            groups[g.id] = g
        }
    }

    /** A message from [sender] in [group], delivered to the group's subscribers. */
    fun post(group: Group, sender: BackendState.User, content: String?, msgType: Int = 0, packetId: String? = null): Map<String, Any?> =
        synchronized(backend.state) {
            val message = mapOf(
                "id" to messageIds.getAndIncrement().toString(), "groupId" to group.id, "userId" to sender.id.toString(),
                "nickName" to sender.nickname, "content" to content, "msgType" to msgType, "packetId" to packetId,
                "time" to System.currentTimeMillis(),
            )
            group.messages += message
            broadcast(group.id, 5, message)
            message
        }

    private fun broadcast(groupId: String, type: Int, content: Any?) {
        val text = frame(type, content)
        subscribers[groupId]?.toList()?.forEach { it.send(text) }
    }

    private fun frame(type: Int, content: Any?) = toJson(mapOf("type" to type, "content" to toJson(content)))

    private fun userOf(token: String?) = token?.let { backend.state.userByToken(it) }

    override fun install(backend: StubBackend) {
        this.backend = backend
        socket?.stop()
        groups.clear(); signs.clear(); subscribers.clear()
        groups[PUBLIC_ROOM_ID] = Group(PUBLIC_ROOM_ID, "Public", 0)
        socket = ChatSocketServer(::onText) { conn -> synchronized(backend.state) { subscribers.values.forEach { it.remove(conn) } } }
        ChatPacketRoutes.onPacketAdded = { groupId, packet ->
            val sender = (packet["senderId"] as? Int)?.let { backend.state.userById(it) }
            groups[groupId]?.let { g -> if (sender != null) post(g, sender, packet["remark"] as String?, 1, packet["id"] as String?) }
        }

        backend.route("POST", "/{guest}/chat/init.do") { req ->
            val user = req.user ?: userOf(req.param("token")) ?: fail(401, "Please log in")
            mapOf(
                "success" to true, "code" to 0, "msg" to "",
                "token" to (req.token ?: req.param("token")), "chatUserId" to user.id, "fk" to user.id.toString(), "nickName" to user.nickname,
                "role" to mapOf("id" to 1, "roleName" to "Member", "level" to 1),
                "room" to mapOf("id" to PUBLIC_ROOM_ID.toLong(), "roomName" to "Public", "chatRoomUrl" to socket!!.url),
                "pushBet" to "0", "setted" to "0", "balance" to user.balance, "chatSpeak" to true,
            )
        }
        backend.route("POST", "/chat/sign.do") { req ->
            val token = req.param("token") ?: fail(401, "Please log in")
            userOf(token) ?: fail(401, "Please log in")
            val sign = UUID.randomUUID().toString()
            signs[token] = sign
            mapOf("success" to true, "code" to 0, "msg" to "", "t" to mapOf("platCode" to "vnsx", "sign" to sign))
        }
        backend.route("POST", "/group/updateMuteStatus.do") { req ->
            val user = req.user ?: userOf(req.param("token")) ?: fail(401, "Please log in")
            val g = groups[req.param("groupId")] ?: fail(1, "No such group")
            if (user.id != g.ownerId && user.id !in g.managers) fail(2, "Only the owner or a manager may mute the group")
            g.muteStatus = if (req.param("muteStatus") == "1") 1 else 0
            broadcast(g.id, 8, g.entity())
            ok()
        }
    }

    private val jsonAdapter = com.squareup.moshi.Moshi.Builder().build().adapter(Any::class.java)

    private fun onText(conn: ChatSocketServer.Connection, text: String) {
        synchronized(backend.state) { handle(conn, text) }
    }

    private fun handle(conn: ChatSocketServer.Connection, text: String) {
        @Suppress("UNCHECKED_CAST")
        val msg = runCatching { jsonAdapter.fromJson(text) as Map<String, Any?> }.getOrNull() ?: return
        val type = msg["type"] as? String
        if (type == "LOGIN") {
            val token = msg["token"] as? String
            val user = userOf(token)
            if (user == null || signs[token] != msg["sign"]) {
                conn.send(frame(13, mapOf("chatType" to 13, "content" to "Please log in again")))
                conn.close()
            } else {
                conn.attachment = user
                conn.send(frame(1, mapOf("chatUserId" to user.id)))
            }
            return
        }
        val user = conn.attachment as? BackendState.User ?: return
        val groupId = msg["groupId"]?.toString()
        val g = groups[groupId]
        val member = g != null && (g.id == PUBLIC_ROOM_ID || user.id in g.members)
        when (type) {
            "REQUEST_QUERY_GROUP_LIST" -> conn.send(frame(2, mapOf("groups" to groups.values.filter { user.id in it.members }.map { it.entity() })))
            "REQUEST_CREATE_GROUP" -> {
                @Suppress("UNCHECKED_CAST") val data = msg["data"] as? Map<String, Any?> ?: emptyMap()
                val name = (data["groupName"] as? String)?.trim()
                if (name.isNullOrEmpty()) conn.send(frame(13, mapOf("chatType" to 14, "content" to "Please name the group")))
                else {
                    val created = Group(ids.incrementAndGet().toString(), name, user.id)
                    (data["userIds"] as? List<*>)?.mapNotNull { it.toString().toIntOrNull() }?.filter { backend.state.userById(it) != null }?.forEach { created.members += it }
                    groups[created.id] = created
                    conn.send(frame(2, mapOf("groups" to groups.values.filter { user.id in it.members }.map { it.entity() })))
                }
            }
            "REQUEST_SUBSCRIBE_SERVER_GROUP_ROOM_MESSAGE" -> if (member) {
                subscribers.getOrPut(g!!.id) { mutableSetOf() } += conn
                conn.send(frame(4, mapOf("groupId" to g.id, "groupRoom" to g.entity())))
            }
            "REQUEST_QUERY_GROUP_CHAT_HISTORY" -> if (member) conn.send(frame(3, mapOf("groupId" to g!!.id, "messages" to g.messages)))
            "REQUEST_SEND_GROUP_MESSAGE" -> if (member) {
                val content = (msg["content"] as? String)?.trim().orEmpty()
                when {
                    content.isEmpty() -> Unit
                    g!!.muteStatus == 1 && user.id != g.ownerId && user.id !in g.managers ->
                        conn.send(frame(13, mapOf("chatType" to 14, "content" to "The group is muted")))
                    else -> post(g, user, content)
                }
            }
            "REQUEST_QUERY_GROUP_USER" -> if (member) conn.send(frame(10, mapOf("groupId" to g!!.id,
                "groupUsers" to g.members.mapNotNull { backend.state.userById(it) }.map { mapOf("userId" to it.id.toString(), "nickName" to it.nickname) })))
            "REQUEST_UPDATE_GROUP" -> if (g != null && user.id == g.ownerId) {
                @Suppress("UNCHECKED_CAST") val data = msg["data"] as? Map<String, Any?> ?: emptyMap()
                (data["groupName"] as? String)?.takeIf { it.isNotBlank() }?.let { g.name = it }
                (data["userIds"] as? List<*>)?.let { ids -> g.members.retainAll { it == g.ownerId }; ids.mapNotNull { it.toString().toIntOrNull() }.forEach { g.members += it } }
                broadcast(g.id, 8, g.entity())
            }
            "REQUEST_QUIT_GROUP" -> if (g != null && member && user.id != g.ownerId) {
                g.members -= user.id
                subscribers[g.id]?.remove(conn)
                conn.send(frame(9, g.entity()))
            }
            "REQUEST_DISBAND" -> if (g != null && user.id == g.ownerId) {
                broadcast(g.id, 9, g.entity())
                groups.remove(g.id); subscribers.remove(g.id)
            }
        }
    }
}
