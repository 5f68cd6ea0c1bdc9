package lanbezo.zywx.wbpalmstar.uex11818.data.remote.request.chat

/** Muting a group or lifting it (form of POST /group/updateMuteStatus.do; muteStatus "1" mutes). */
class ChatGroupUpdateMuteStatusInput : HashMap<String, String>() {
    fun setToken(token: String?) = apply { token?.let { put("token", it) } }
    fun setGroupId(groupId: String) = apply { put("groupId", groupId) }
    fun setMuteStatus(muteStatus: String) = apply { put("muteStatus", muteStatus) }
}
