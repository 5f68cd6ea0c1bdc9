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
        /** The deposit activities (promotions); each names the channels it applies to. */
        var rechActList: List<RechAct>? = null
        /** The banks and wallets a withdrawal account may be opened at (the add-account screen's lists). */
        var banks: List<Bank>? = null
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
        /** "1" marks a channel shown first on a wallet tab. */
        var hot: String? = null
        var sort: Double? = null
        var banks: List<RechBank>? = null
        /** The payee's branch (bank transfers), the QR code image, the link of a pay app. */
        var bankBranch: String? = null
        var qrCode: String? = null
        var payUrl: String? = null
        /** 1: the note is an 8-digit code the app makes up and the payer copies. */
        var randomCode: Int? = null
        /** The hint of the note input. */
        var pageDesc: String? = null
        /** The quick amounts, comma-separated ("100,500,1000"). */
        var commonMoney: String? = null
        /** Bonus (positive) or fee (negative) in percent of the amount, and its cap (0: none). */
        var rebateMaxMoney: Double? = null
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
        var checked: Boolean = false
        /** The reward tiers: a deposit of at least requireAmount earns the tier's reward. */
        var prizeList: List<Prize>? = null
    }

    /** One step of a deposit activity's award table. */
    class BetMoneySettings {
        var minMoney: Double? = null
        var maxMoney: Double? = null
        var awardMoney: Double? = null
        var prizeList: List<Prize>? = null
    }

    /**
     * A reward tier of a deposit activity. rewardValueType: 1 amount, 2 percentage, 3 free spins
     * (config), 4/5 amount/percentage plus free spins; numericType: 1 a fixed value, 2 a range.
     */
    class Prize {
        var requireAmount: String? = null
        var rewardValueType: String? = null
        var numericType: String? = null
        var rewardAmount: String? = null
        var minRandomReward: String? = null
        var maxRandomReward: String? = null
        var rewardPercentage: String? = null
        var minRewardPercentage: String? = null
        var maxRewardPercentage: String? = null
        var maxReward: String? = null
        var config: PrizeConfig? = null
    }

    /** The free spins of a tier: the game firm, games, count and days they stay valid. */
    class PrizeConfig {
        var spinName: String? = null
        var firmCode: String? = null
        var gameIdList: List<String>? = null
        var freeCount: Int? = null
        var voucherValidDuration: Int? = null
    }

    /** A currency a channel converts from, and its rate. */
    @JsonClass(generateAdapter = true)
    class ExchangeList {
        var exchangeCurrency: String? = null
        var exchangeRate: Double? = null
        var paramsSet: Boolean? = null
    }

    /**
     * A token on a chain the user can deposit on: its wallet address (empty: asked for with
     * walletAddress), the least amount and the rate to the site's currency.
     */
    class OnChainRechConfig {
        var chain: String? = null
        var token: String? = null
        var address: String? = null
        var minMoney: Double? = null
        var cryptoExchangeRate: Double? = null
        var sort: Double? = null
    }

    /** A currency of the on-chain page. */
    class CryptoToken {
        var token: String? = null
        var sort: Double? = null
    }

    /** A bank of the withdrawal list. */
    class Bank {
        var name: String? = null
        var value: String? = null
        /** "0" bank, "1" e-wallet, "2" C2C wallet. */
        var bankType: String? = null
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
