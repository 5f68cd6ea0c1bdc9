/*
 * Forwards savings-wallet calls to YuebaoService with no state; history sends the request's map
 * form, while transfers and the claim pass the caller's string map as it is, so the keys they need
 * are set by the caller.
 */
package org.sytavik.wbpalmstar.uex11818.base.model.repository

import app.api.YuebaoService
import org.sytavik.wbpalmstar.uex11818.base.model.data.request.YuebaoDepositHistoryRequest

/** The Yuebao savings wallet: balance, interest info, transfers and history. */
class YuebaoRepository(private val yuebaoService: YuebaoService) {

    suspend fun getYuebaoMoney() = yuebaoService.getMoney()

    suspend fun getYuebaoDepositInfo() = yuebaoService.getDepositInfo()

    suspend fun getYuebaoDepositHistory(request: YuebaoDepositHistoryRequest) = yuebaoService.getDepositHistory(request.toMap())

    suspend fun transferIn(params: Map<String, String>) = yuebaoService.transferIn(params)

    suspend fun transferOut(params: Map<String, String>) = yuebaoService.transferOut(params)

    suspend fun claimed(params: Map<String, String>) = yuebaoService.markClaimed(params)
}
