/*
 * Builds the form as a map whose setters each return the same map, so calls chain; only a null
 * token is skipped, and every other field is always put as given.
 */
package lanbezo.zywx.wbpalmstar.uex11818.data.remote.request.chat

/** Sending a red packet into a group (form of POST /groupPacket/addPacket.do). */
class ChatGroupAddPacketInput : HashMap<String, String>() {
    fun setToken(token: String?) = apply { token?.let { put("token", it) } }
    fun setPacketType(packetType: String) = apply { put("packetType", packetType) }
    fun setGroupId(groupId: String) = apply { put("groupId", groupId) }
    fun setTotalMoney(totalMoney: String) = apply { put("totalMoney", totalMoney) }
    fun setTotalNum(totalNum: String) = apply { put("totalNum", totalNum) }
    fun setMaxMoney(maxMoney: String) = apply { put("maxMoney", maxMoney) }
}
