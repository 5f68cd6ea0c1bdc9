// Stand-in for the platform's chat server: red packets (ChatApi's groupPacket/* and chat/luckyBag.do).
// A member sends a packet into a group (its total leaves the sender's balance); each opener gets one
// random share, the last the rest, and the share goes into the opener's balance with a bill and a
// "redPacket" record. A private chat's packet may carry a watch word (packetType "5").
package stubs.backend

import java.util.concurrent.atomic.AtomicInteger
import kotlin.random.Random
import stubs.backend.StubBackend.Companion.fail
import stubs.backend.StubBackend.Companion.ok

object ChatPacketRoutes : Routes {

    /** LuckyBagOutput.result codes the app reads: 0 paid, 7 wrong watch word, 5 none left; others show msg. */
    const val RESULT_OK = 0
    const val RESULT_TAKEN = 3
    const val RESULT_NOT_FOUND = 4
    const val RESULT_EMPTY = 5
    const val RESULT_WRONG_WORD = 7

    private val ids = AtomicInteger(1000)

    /** The packets sent, by id: groupId, packetType, totalMoney, totalNum, maxMoney, left, leftNum, takers, watchWord. */
    val packets = linkedMapOf<String, MutableMap<String, Any?>>()

    /** The chat server posts a sent packet into its group's messages through this (groupId, packet). */
    @Volatile var onPacketAdded: ((String, Map<String, Any?>) -> Unit)? = null

    private fun round(v: Double) = Math.round(v * 100) / 100.0

    /** Adds a packet (also the tests' way to have one waiting in a group); returns it. */
    fun addPacket(sender: BackendState.User?, groupId: String?, totalMoney: Double, totalNum: Int,
                  packetType: String = "0", maxMoney: Double? = null, watchWord: String? = null): Map<String, Any?> {
        val id = ids.incrementAndGet().toString()
        val packet = mutableMapOf<String, Any?>(
            "id" to id, "packetId" to id, "groupId" to groupId, "packetType" to packetType,
            "nickName" to (sender?.profile?.get("nickname") ?: sender?.account), "senderId" to sender?.id,
            "money" to totalMoney, "num" to totalNum, "maxMoney" to maxMoney, "remark" to "",
            "left" to totalMoney, "leftNum" to totalNum, "takers" to mutableSetOf<Int>(), "watchWord" to watchWord,
        )
        synchronized(packets) { packets[id] = packet }
        groupId?.let { onPacketAdded?.invoke(it, packet) }
        return packet
    }

    /** The app's RedPack shape. */
    private fun redPack(p: Map<String, Any?>) = mapOf(
        "id" to p["id"], "packetId" to p["packetId"], "nickName" to p["nickName"], "money" to p["money"],
        "num" to p["num"], "remark" to p["remark"], "status" to if ((p["leftNum"] as Int) > 0) 0 else 1,
        "packetType" to p["packetType"],
    )

    /** One opening: a LuckyBagOutput. */
    private fun open(user: BackendState.User, packetId: String?, watchWord: String?): Map<String, Any?> = synchronized(packets) {
        val p = packets[packetId] ?: return mapOf("result" to RESULT_NOT_FOUND, "msg" to "This red packet does not exist")
        @Suppress("UNCHECKED_CAST") val takers = p["takers"] as MutableSet<Int>
        if (user.id in takers) return mapOf("result" to RESULT_TAKEN, "msg" to "You have already opened this red packet")
        val leftNum = p["leftNum"] as Int
        if (leftNum <= 0) return mapOf("result" to RESULT_EMPTY, "msg" to "The red packet is empty")
        if (p["watchWord"] != null && p["watchWord"] != watchWord) return mapOf("result" to RESULT_WRONG_WORD, "msg" to "Wrong watch word")
        val left = p["left"] as Double
        var share = if (leftNum == 1) left else round(Random.nextDouble(0.01, left / leftNum * 2).coerceAtMost(left - 0.01 * (leftNum - 1)))
        (p["maxMoney"] as Double?)?.let { if (leftNum > 1) share = minOf(share, it) }
        share = round(share.coerceAtLeast(0.01))
        p["left"] = round(left - share)
        p["leftNum"] = leftNum - 1
        takers += user.id
        user.balance = round(user.balance + share)
        WalletRoutes.addBill(user, WalletRoutes.BILL_OPERATION, share)
        user.records("redPacket") += mutableMapOf<String, Any?>("money" to share, "packetId" to p["id"], "addTime" to System.currentTimeMillis())
        mapOf("result" to RESULT_OK, "money" to share, "msg" to "", "currency" to "")
    }

    override fun install(backend: StubBackend) {
        backend.route("POST", "/groupPacket/addPacket.do") { req ->
            val user = req.requireUser()
            val groupId = req.param("groupId") ?: fail(1, "No group")
            val total = req.param("totalMoney")?.toDoubleOrNull()?.takeIf { it > 0 } ?: fail(2, "Please enter the amount")
            val num = req.param("totalNum")?.toIntOrNull()?.takeIf { it > 0 } ?: fail(3, "Please enter the number of packets")
            if (total < num * 0.01) fail(4, "The amount is too small for that many packets")
            if (user.balance < total) fail(5, "Insufficient balance")
            user.balance = round(user.balance - total)
            WalletRoutes.addBill(user, WalletRoutes.BILL_OPERATION, -total)
            addPacket(user, groupId, total, num, req.param("packetType") ?: "0", req.param("maxMoney")?.toDoubleOrNull())
            ok()
        }
        backend.route("POST", "/groupPacket/luckyBag.do") { req -> open(req.requireUser(), req.param("packetId"), null) }
        backend.route("POST", "/chat/luckyBag.do") { req -> open(req.requireUser(), req.param("packetId"), req.param("watchWord")) }
        backend.route("POST", "/groupPacket/getGroupUnPacketIds.do") { req ->
            val user = req.requireUser()
            val groupId = req.param("groupId")
            synchronized(packets) {
                packets.values.filter { it["groupId"] == groupId && (it["leftNum"] as Int) > 0 && user.id !in (it["takers"] as Set<*>) }.map(::redPack)
            }
        }
    }
}
