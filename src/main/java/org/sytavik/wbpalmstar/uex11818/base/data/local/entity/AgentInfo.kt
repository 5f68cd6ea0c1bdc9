package org.sytavik.wbpalmstar.uex11818.base.data.local.entity

/** The agent a new user registers under: the invite code and the agent's user id. */
data class AgentInfo(
    var inviteCode: String = "",
    var superUserID: String = ""
)
