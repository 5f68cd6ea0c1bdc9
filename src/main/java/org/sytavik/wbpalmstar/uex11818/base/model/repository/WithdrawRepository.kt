package org.sytavik.wbpalmstar.uex11818.base.model.repository

import app.api.WithdrawApi
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.MoneyHistoryInput

/** Withdrawals: the methods, the request, the history and the turnover still to play. */
class WithdrawRepository(private val withdrawApi: WithdrawApi) {

    suspend fun getUwType(params: Map<String, String> = emptyMap()) = withdrawApi.getUwType(params)

    suspend fun addWithdraw(params: Map<String, String>) = withdrawApi.addWithdraw(params)

    /** isRecharge is part of the shared money-history call and plays no part here. */
    @Suppress("UNUSED_PARAMETER")
    suspend fun getWithdrawHistory(isRecharge: Boolean, input: MoneyHistoryInput) = withdrawApi.queryWithdrawList(input.toMap())

    suspend fun getTotalWithdraw(input: MoneyHistoryInput) = withdrawApi.queryWithdrawTotal(input.toMap())

    suspend fun getUserActivity() = withdrawApi.getUserWdActivity(emptyMap())
}
