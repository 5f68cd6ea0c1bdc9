package org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam

import com.squareup.moshi.JsonClass
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.BaseOutput

/**
 * How the user can deposit ("t"): the payment types, the channels (configs) of each, on-chain
 * wallets, and the deposit activities a channel offers.
 */
class RechargeConfigOutput : BaseOutput() {
    var t: Data? = null

    class Data {
        var rechTypes: List<RechType>? = null
        var rechCfgs: List<RechConfig>? = null
        var onChainRechCfgs: List<OnChainRechConfig>? = null
        var exchangeList: List<ExchangeList>? = null
    }

    /** A payment type (bank transfer, online, crypto …). */
    class RechType {
        var value: String? = null
        var name: String? = null
        var sort: Double? = null
    }

    /** One deposit channel. */
    class RechConfig {
        var id: String? = null
        var rechType: String? = null
        var onlineType: Int? = null
        var rechName: String? = null
        var frontendDisplayName: String? = null
        var payeeName: String? = null
        var payee: String? = null
        var bankName: String? = null
        var walletType: String? = null
        var remark: String? = null
        var rebateFee: Double? = null
        var minMoney: Double? = null
        var maxMoney: Double? = null
        var hot: Int? = null
        var sort: Double? = null
        var banks: List<RechBank>? = null
        var rechActs: List<RechAct>? = null
        var exchangeList: List<ExchangeList>? = null
    }

    /** A bank (or wallet) a channel pays into, with its preset amounts. */
    @JsonClass(generateAdapter = true)
    class RechBank {
        var value: String? = null
        var ico: String? = null
        var bankName: String? = null
        var amount: ArrayList<String>? = null
    }

    /** A deposit activity: its award, turnover rule and limits. */
    @JsonClass(generateAdapter = true)
    class RechAct {
        var id: String? = null
        var activityName: String? = null
        var validCheckPercentage: String? = null
        var feePercentage: String? = null
        var betMoneySettings: MutableList<BetMoneySettings>? = null
        var awardPercentage: String? = null
        var maxAward: String? = null
        var h5Image: String? = null
        var pcImage: String? = null
        var sort: String? = null
        var cycle: String? = null
        var channels: String? = null
        var minRechMoney: String? = null
        var turnoverType: String? = null
        var rechDailyClaimLimit: String? = null
        var checked: Boolean? = null
    }

    /** One step of a deposit activity's award table. */
    class BetMoneySettings {
        var minMoney: Double? = null
        var maxMoney: Double? = null
        var awardMoney: Double? = null
        var prizeList: List<Prize>? = null
    }

    /** A prize of a deposit activity. */
    class Prize {
        var name: String? = null
        var value: String? = null
    }

    /** A currency a channel converts from, and its rate. */
    @JsonClass(generateAdapter = true)
    class ExchangeList {
        var exchangeCurrency: String? = null
        var exchangeRate: Double? = null
        var paramsSet: Boolean? = null
    }

    /** A crypto chain the user can deposit on, and its tokens. */
    class OnChainRechConfig {
        var chain: String? = null
        var sort: Double? = null
        var tokens: List<CryptoToken>? = null
    }

    class CryptoToken {
        var token: String? = null
        var sort: Double? = null
    }

    /** A bank of the withdrawal list. */
    class Bank {
        var name: String? = null
        var value: String? = null
    }

    class BankEntity {
        var bankName: String? = null
        var bankCode: String? = null
        var icon: String? = null
    }

    class RechActivities {
        var rechActs: List<RechAct>? = null
    }
}
