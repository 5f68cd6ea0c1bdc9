/*
 * Fills a map, key by key, for the withdrawal-account request. Each String setter leaves a null
 * value out, so an earlier value for that key stays as it was. setUwId always writes its key.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.remote.request

/** A withdrawal account to add (or, with an uwId, to edit): chained setters, sent as [toMap]. */
class AddUserBankCardInput {
    val bodyParams = mutableMapOf<String, Any>()

    fun setBankName(bankName: String?) = apply { bankName?.let { bodyParams["bankName"] = it } }
    fun setSubAddress(subAddress: String?) = apply { subAddress?.let { bodyParams["subAddress"] = it } }
    fun setCardNo(cardNo: String?) = apply { cardNo?.let { bodyParams["cardNo"] = it } }
    fun setFundPwd(fundPwd: String?) = apply { fundPwd?.let { bodyParams["fundPwd"] = it } }
    fun setFullName(fullName: String?) = apply { fullName?.let { bodyParams["fullName"] = it } }
    fun setUwType(uwType: String?) = apply { uwType?.let { bodyParams["uwType"] = it } }
    fun setUwId(uwId: Int) = apply { bodyParams["uwId"] = uwId }

    /**
     * Returns a copy, so later setter calls do not change a map already taken.
     */
    fun toMap(): Map<String, Any> = bodyParams.toMap()
}
