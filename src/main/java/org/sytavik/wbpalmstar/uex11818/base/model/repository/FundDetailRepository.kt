package org.sytavik.wbpalmstar.uex11818.base.model.repository

import app.api.UserBillApi
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.MoneyHistoryInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.UserBillInput

/** Funding details: the bill types, the bills of a type and the activity reward log. */
class FundDetailRepository(private val userBillApi: UserBillApi) {

    suspend fun getUserBillType() = userBillApi.queryTranTypes()

    /** isOutput picks the activity reward log (the operation amounts) instead of the bills. */
    suspend fun getUserBill(input: UserBillInput, isOutput: Boolean) =
        if (isOutput) userBillApi.queryRewardLog(input.toMap()) else userBillApi.queryUserBill(input.toMap())

    /** The same two records for a plain page (page, pageSize, dates). */
    suspend fun getWalletHistory(isOutput: Boolean, input: MoneyHistoryInput) =
        if (isOutput) userBillApi.queryRewardLog(input.toMap()) else userBillApi.queryUserBill(input.toMap())
}
