package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

/** The withdrawal methods the site offers: per type its currencies (with the number of accounts allowed) and limits. */
class UwTypeOutput : BaseOutput() {
    var rows: List<Data>? = null

    class Data {
        var uwType: String? = null
        var sort: Int? = null
        var minMoney: Double? = null
        var maxMoney: Double? = null
        var currencys: List<CurrencyData> = emptyList()
    }

    class CurrencyData {
        var currency: String? = null
        var num: Int? = null
    }
}
