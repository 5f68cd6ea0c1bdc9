package org.sytavik.wbpalmstar.uex11818.base.model.repository

import app.api.UserBankCardApi

/** The user's withdrawal cards: list, add, delete and show a full account number. */
class BankRepository(private val userBankCardApi: UserBankCardApi) {

    suspend fun getUserBankCardInfo() = userBankCardApi.getMyBankList()

    suspend fun addUserBankCard(input: Map<String, Any>) = userBankCardApi.addBankCard(input)

    suspend fun deleteUserBankCard(input: Map<String, String>) = userBankCardApi.deleteBankCard(input)

    suspend fun revealAccount(password: String) = userBankCardApi.revealUwAccount(mapOf("password" to password))
}
