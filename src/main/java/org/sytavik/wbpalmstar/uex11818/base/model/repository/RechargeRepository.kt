/*
 * Forwards deposit calls to RechargeApi, one suspend request per method with no state. History and
 * total both turn the same MoneyHistoryInput into a map, so one filter object can drive the list
 * and its sum; the other methods pass their arguments through or pack them into a map body.
 */
package org.sytavik.wbpalmstar.uex11818.base.model.repository

import app.api.RechargeApi
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.MoneyHistoryInput

/** Deposits: the channels, a deposit order, crypto and e-wallet payments and the history. */
class RechargeRepository(private val rechargeApi: RechargeApi) {

    suspend fun getRechargeConfig() = rechargeApi.getRechargeConfig()

    /** isRecharge is part of the shared money-history call and plays no part here. */
    @Suppress("UNUSED_PARAMETER")
    suspend fun getRechargeHistory(isRecharge: Boolean, input: MoneyHistoryInput) = rechargeApi.getRechargeHistory(input.toMap())

    suspend fun getTotalRecharge(input: MoneyHistoryInput) = rechargeApi.getRechargeTotal(input.toMap())

    /**
     * The caller's names are mapped to the request keys: time goes as rechTime and playerName as
     * payer, while id, money and rechAcId keep their names.
     */
    suspend fun submitDepositRecord(id: String, time: Long, money: String, playerName: String, rechAcId: String) =
        rechargeApi.addRecharge(mapOf("id" to id, "rechTime" to time, "money" to money, "payer" to playerName, "rechAcId" to rechAcId))

    suspend fun saveCrypto(input: Map<String, Any>) = rechargeApi.saveCryptoRecharge(input)

    suspend fun getOnChainWalletAddress(chain: String, token: String) = rechargeApi.getOnChainWalletAddress(chain, token)

    suspend fun get88PayLobby(sessionToken: String) = rechargeApi.get88PayLobby(sessionToken)

    suspend fun easypay(sessionToken: String) = rechargeApi.getEasyPay(sessionToken)

    /**
     * Image uploads for deposits go through the API method named for feedback images.
     */
    suspend fun uploadRechargeImage(input: Map<String, Any>) = rechargeApi.uploadFeedbackImage(input)

    suspend fun notifyPixel(orderNo: String) = rechargeApi.removePixelOrder(orderNo)

    suspend fun notifyFirstPixel(orderNo: String) = rechargeApi.removeFirstPixelOrder(orderNo)

    suspend fun sendCheckBetAndRecharge() = rechargeApi.checkBetAndRecharge()
}
