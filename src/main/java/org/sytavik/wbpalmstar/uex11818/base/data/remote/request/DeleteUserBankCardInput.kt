package org.sytavik.wbpalmstar.uex11818.base.data.remote.request

/** The withdrawal account to delete, confirmed with the (encrypted) fund password. */
class DeleteUserBankCardInput {
    val bodyParams = mutableMapOf<String, String>()

    fun setUwId(uwId: String) = apply { bodyParams["uwId"] = uwId }
    fun setFundPwd(fundPwd: String) = apply { bodyParams["fundPwd"] = fundPwd }

    fun toMap(): Map<String, String> = bodyParams.toMap()
}
