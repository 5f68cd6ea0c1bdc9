/*
 * A single flat Data class serves every kind of wallet record, so a row from one list leaves the
 * other kinds' fields null. Every field is nullable, and a screen must read only its own group.
 * rows is one page, and total counts the records across all pages, so paging stops once the rows
 * loaded reach total.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

/**
 * A page of wallet records (deposits, withdrawals, red packets, rebates, conversions) with the
 * total count; each page reads the fields of its own kind.
 */
class MoneyHistoryOutput : BaseOutput() {
    var rows: List<Data>? = null
    var total: Int? = null

    class Data {
        var orderNo: String? = null
        var userName: String? = null
        var status: Int? = null
        var remark: String? = null
        var feedbackImageUrl: String? = null
        // deposits
        var rechType: String? = null
        var rechMoney: Double? = null
        var actualMoney: Double? = null
        var rebateMoney: Double? = null
        var cryptoCurrency: String? = null
        var onlinePaymentType: String? = null
        var payee: String? = null
        var txHashCode: String? = null
        var voucherPath: String? = null
        var operatorTime: Long? = null
        var rechTime: Long? = null
        // withdrawals
        var withdrawType: String? = null
        var applyTime: Long? = null
        var channel: Int? = null
        var applyMoney: Double? = null
        var fee: Double? = null
        var deductMoney: Double? = null
        var checkStatus: Int? = null
        var bankName: String? = null
        var bankCard: String? = null
        var reason: String? = null
        var exchangeRate: Double? = null
        /**
         * This is text rather than a number, unlike the Double amounts around it, so it must be
         * parsed before any arithmetic.
         */
        var currencyNum: String? = null
        // red packets, rebates, conversions
        var addTime: Long? = null
        var money: Double? = null
        /**
         * This is an Int here, while FundingOutput.Data's tranType is a String, so the two cannot
         * be compared directly.
         */
        var tranType: Int? = null
        var firmTypeOut: String? = null
        var firmTypeIn: String? = null
    }
}
