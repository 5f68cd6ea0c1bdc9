/*
 * Forwards third-party game calls to ThirdGameApi with no state. Both login methods add LOGIN_SRC
 * as their third argument; wallet, transfer and order queries pass their arguments through, and
 * the transfer history turns MoneyHistoryInput into a map.
 */
package org.sytavik.wbpalmstar.uex11818.base.model.repository

import app.api.ThirdGameApi
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.MoneyHistoryInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.OtherTaldaTorNewInput

/** Third-party games: login, the wallets in each lobby, transfers and their bet records. */
class ThirdGameRepository(private val thirdGameApi: ThirdGameApi) {

    suspend fun loginThirdGame(firmType: String, gameCode: String) = thirdGameApi.login(firmType, gameCode, LOGIN_SRC)

    suspend fun loginGuestThirdGame(firmType: String, gameCode: String) = thirdGameApi.guestLogin(firmType, gameCode, LOGIN_SRC)

    suspend fun getAllBalance() = thirdGameApi.getAllBalance()

    suspend fun refreshBalance() = thirdGameApi.refreshBalance()

    /**
     * All three values may be null and are passed on as null; nothing here checks that the
     * platforms differ or that the amount parses.
     */
    suspend fun transfer(outPlat: String?, inPlat: String?, amount: String?) = thirdGameApi.transfer(outPlat, inPlat, amount)

    suspend fun autoTransfer(inPlat: String) = thirdGameApi.autoTransfer(inPlat)

    suspend fun allTransferOut() = thirdGameApi.allTransferOut()

    suspend fun getTransferList(input: MoneyHistoryInput) = thirdGameApi.queryTransfers(input.toMap())

    /**
     * The first and second order queries each take their own nested input type from
     * OtherTaldaTorNewInput.
     */
    suspend fun getFirstOtherTaldaTor(input: OtherTaldaTorNewInput.FirstOtherTaldaTorInput) = thirdGameApi.queryFirstOrders(input)

    suspend fun getSecondOtherTaldaTor(input: OtherTaldaTorNewInput.SecondOtherTaldaTorInput) = thirdGameApi.querySecondOrders(input)

    companion object {
        /** The app's login source: 1 is the Android app. */
        const val LOGIN_SRC = "1"
    }
}
