package org.sytavik.wbpalmstar.uex11818.base.data.remote.request

/** A crypto deposit paid into a channel's wallet: the channel, the amount and the promotion picked. */
class CryptoSaveInput(val rechCfgId: String, val money: String, val rechActId: String) {
    fun toMap(): Map<String, Any> = mapOf("rechCfgId" to rechCfgId, "money" to money, "rechActId" to rechActId)
}
