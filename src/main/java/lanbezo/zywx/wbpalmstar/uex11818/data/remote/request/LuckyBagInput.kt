package lanbezo.zywx.wbpalmstar.uex11818.data.remote.request

/** Opening a private chat's red packet (form of POST /chat/luckyBag.do): the chat token, the packet and its watch word. */
class LuckyBagInput : HashMap<String, String>() {
    fun setToken(token: String?) = apply { token?.let { put("token", it) } }
    fun setPacketId(packetId: String?) = apply { packetId?.let { put("packetId", it) } }
    fun setWatchWord(watchWord: String) = apply { put("watchWord", watchWord) }
}
