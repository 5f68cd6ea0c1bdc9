package lanbezo.zywx.wbpalmstar.uex11818.data.remote.request.chat

/** Opening a group's red packet (form of POST /groupPacket/luckyBag.do). */
class ChatGroupLuckyBagInput : HashMap<String, String>() {
    fun setToken(token: String?) = apply { token?.let { put("token", it) } }
    fun setPacketId(packetId: String?) = apply { packetId?.let { put("packetId", it) } }
}
