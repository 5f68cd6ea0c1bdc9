// Stand-in for the platform's backend: the deposit endpoints (recharge config with its channels and
// promotions, quick-deposit channels, on-chain wallet addresses, deposit orders by transfer, crypto
// and online pay, their records and totals, the receipt of an order). An order is checked against
// the channel's limits and the promotion's floor, kept as a "deposit" record of the user (pending,
// status 0) and listed in the records; the balance moves only when the platform confirms it.
package stubs.backend

import stubs.backend.StubBackend.Companion.fail
import stubs.backend.StubBackend.Companion.ok
import stubs.backend.StubBackend.Companion.rows
import java.security.MessageDigest

object DepositRoutes : Routes {

    /** The pay types offered (RechargeConfigOutput.RechType). */
    val rechTypes: MutableList<MutableMap<String, Any?>> = mutableListOf(
        mutableMapOf("value" to "bankTransfer", "name" to "Bank transfer", "sort" to 1),
        mutableMapOf("value" to "onlinePayment", "name" to "Online pay", "sort" to 2),
        mutableMapOf("value" to "cryptoPay", "name" to "Crypto", "sort" to 3),
        mutableMapOf("value" to "eWallet", "name" to "E-wallet", "sort" to 4),
    )

    /** The deposit channels (RechargeConfigOutput.RechConfig); tests may change them. */
    val channels: MutableList<MutableMap<String, Any?>> = mutableListOf(
        mutableMapOf(
            "id" to "101", "rechType" to "bankTransfer", "onlineType" to 0, "rechName" to "Bank transfer",
            "bankName" to "Vietcombank", "bankBranch" to "Ha Noi branch", "payeeName" to "NGUYEN VAN AN",
            "payee" to "0011001234567", "minMoney" to 100.0, "maxMoney" to 50_000.0, "commonMoney" to "100,500,1000",
            "randomCode" to 0, "remark" to "", "rebateFee" to 0.0, "sort" to 1.0,
        ),
        mutableMapOf(
            "id" to "102", "rechType" to "bankTransfer", "onlineType" to 0, "rechName" to "Bank transfer",
            "bankName" to "Techcombank", "bankBranch" to "Ho Chi Minh branch", "payeeName" to "TRAN THI BINH",
            "payee" to "1903456789012", "minMoney" to 200.0, "maxMoney" to 30_000.0, "commonMoney" to "200,1000",
            "randomCode" to 1, "remark" to "", "rebateFee" to 1.0, "sort" to 2.0,
        ),
        mutableMapOf(
            "id" to "201", "rechType" to "onlinePayment", "onlineType" to 101, "rechName" to "Online banking",
            "frontendDisplayName" to "Internet banking", "minMoney" to 50.0, "maxMoney" to 20_000.0,
            "banks" to listOf(mapOf("value" to "VCB", "bankName" to "Vietcombank", "ico" to "")), "sort" to 1.0,
        ),
        mutableMapOf(
            "id" to "202", "rechType" to "onlinePayment", "onlineType" to 111, "rechName" to "E-wallet",
            "walletType" to "MoMo", "minMoney" to 20.0, "maxMoney" to 10_000.0, "hot" to "1", "sort" to 2.0,
        ),
        mutableMapOf(
            "id" to "301", "rechType" to "cryptoPay", "onlineType" to 0, "rechName" to "USDT",
            "payeeName" to "USDT-TRC20", "payee" to "TQ4m9dVu1Kx3PzG7bNcS2hA8wEr5tYjL6f", "minMoney" to 10.0,
            "maxMoney" to 10_000.0, "rebateFee" to 0.0, "sort" to 1.0,
        ),
    )

    /** The deposit promotions (RechargeConfigOutput.RechAct); "channels" names the pay types they apply to. */
    val promotions: MutableList<MutableMap<String, Any?>> = mutableListOf(
        mutableMapOf(
            "id" to "A1", "activityName" to "Deposit bonus 10%", "channels" to "bankTransfer,onlinePayment",
            "awardPercentage" to "10", "maxAward" to "500", "validCheckPercentage" to "300", "feePercentage" to "0",
            "turnoverType" to "0", "rechDailyClaimLimit" to "1", "sort" to "1", "h5Image" to "",
            "prizeList" to listOf(
                mapOf("requireAmount" to "300", "rewardValueType" to "2", "numericType" to "1", "rewardPercentage" to "10", "maxReward" to "500"),
                mapOf("requireAmount" to "2000", "rewardValueType" to "2", "numericType" to "1", "rewardPercentage" to "15", "maxReward" to "800"),
            ),
        ),
    )

    /** The on-chain deposits (RechargeConfigOutput.OnChainRechConfig); an empty address is asked for per user. */
    val onChain: MutableList<MutableMap<String, Any?>> = mutableListOf(
        mutableMapOf("chain" to "TRC20", "token" to "USDT", "address" to "", "minMoney" to 10.0, "cryptoExchangeRate" to 25_400.0, "sort" to 1.0),
        mutableMapOf("chain" to "ERC20", "token" to "USDT", "address" to "0x5aF3b2C9d1E0f47A8B6c2D9e3F1a0B7c4D8e2F61", "minMoney" to 20.0, "cryptoExchangeRate" to 25_400.0, "sort" to 2.0),
        mutableMapOf("chain" to "BTC", "token" to "BTC", "address" to "", "minMoney" to 0.001, "cryptoExchangeRate" to 1_650_000_000.0, "sort" to 3.0),
    )

    /** The channel ids of the quick deposit (easypay). */
    val easypayChannels: MutableList<String> = mutableListOf("201", "202")

    override fun install(backend: StubBackend) {
        // The recharge config (RechargeApi.getRechargeConfig).
        backend.route("GET", "/api/front/rechcfg/map") { req ->
            req.requireUser()
            ok(config(channels))
        }

        // The quick-deposit channels (RechargeApi.getEasyPay).
        backend.route("GET", "/api/front/rechcfg/easypay") { req ->
            req.requireUser()
            ok(config(channels.filter { it["id"] in easypayChannels }))
        }

        // The wallet address of the user on a chain for a token (RechargeApi.getOnChainWalletAddress).
        backend.route("POST", "/api/front/rechcfg/on-chain/walletAddress") { req ->
            val user = req.requireUser()
            val chain = req.param("chain").orEmpty()
            val token = req.param("token").orEmpty()
            val config = onChain.firstOrNull { it["chain"] == chain && it["token"] == token }
                ?: fail(3001, "This currency is not offered on $chain")
            val address = (config["address"] as? String)?.takeIf { it.isNotEmpty() }
                ?: user.profile.getOrPut("wallet_${chain}_$token") { walletAddress(chain, user.id) } as String
            ok(address)
        }

        // A transfer order (RechargeApi.addRecharge): id, rechTime, money, payer, rechAcId.
        backend.route("POST", "/api/front/userrech/add") { req ->
            val user = req.requireUser()
            val channel = channel(req.param("id"))
            val money = amount(req.param("money"), channel)
            val act = promotion(req.param("rechAcId"), channel, money)
            ok(order(user, channel, money, act, mapOf(
                "payer" to req.param("payer").orEmpty(),
                "rechTime" to (req.param("rechTime")?.toLongOrNull() ?: System.currentTimeMillis()),
            )))
        }

        // A crypto payment (RechargeApi.saveCryptoRecharge): rechCfgId, money, rechActId.
        backend.route("POST", "/api/front/userrech/saveCrypto") { req ->
            val user = req.requireUser()
            val channel = channel(req.param("rechCfgId"))
            val money = amount(req.param("money"), channel)
            val act = promotion(req.param("rechActId"), channel, money)
            ok(order(user, channel, money, act, mapOf("cryptoCurrency" to channel["payeeName"])))
        }

        // The online pay page (RechargeFacade.buildOnlinePayUrl): the link's keys must match the URL.
        backend.route("GET", "/api/front/userrech/onlinepay") { req ->
            val key = req.param("xkey").orEmpty()
            if (key.isEmpty() || req.param("xctk") != md5(key + req.origin + "/api/front/userrech/onlinepay")) {
                fail(3010, "This pay link is not valid", httpStatus = 403)
            }
            val user = req.requireUser()
            val channel = channel(req.param("rechCfgId"))
            val money = amount(req.param("depositMoney"), channel)
            val act = promotion(req.param("rechActId"), channel, money)
            val orderNo = order(user, channel, money, act, mapOf("onlinePaymentType" to channel["rechName"], "bankCode" to req.param("bankCode")))
            StubBackend.Reply.html("<html><body><h3>${channel["frontendDisplayName"] ?: channel["rechName"]}</h3><p>Order $orderNo: pay $money</p></body></html>")
        }

        // The user's deposit records and their total (RechargeApi.getRechargeHistory / getRechargeTotal).
        backend.route("POST", "/api/front/userrech/list") { req ->
            val records = req.requireUser().records("deposit").sortedByDescending { it["rechTime"] as Long }
            val pageNo = req.param("page")?.toIntOrNull()?.coerceAtLeast(1) ?: 1
            val size = req.param("pageSize")?.toIntOrNull()?.coerceAtLeast(1) ?: 20
            rows(records.drop((pageNo - 1) * size).take(size), records.size)
        }
        backend.route("POST", "/api/front/userrech/total") { req ->
            ok(req.requireUser().records("deposit").sumOf { it["rechMoney"] as Double })
        }

        // The receipt of an order (RechargeApi.uploadFeedbackImage): orderNo, imageUrl.
        backend.route("POST", "/api/front/userrech/uploadFeedbackImage") { req ->
            val record = req.requireUser().records("deposit").firstOrNull { it["orderNo"] == req.param("orderNo") }
                ?: fail(3020, "No such order")
            record["feedbackImageUrl"] = req.param("imageUrl")
            ok(record["orderNo"])
        }
    }

    private fun config(list: List<Map<String, Any?>>): Map<String, Any?> = mapOf(
        "rechTypes" to rechTypes,
        "rechCfgs" to list,
        "onChainRechCfgs" to onChain,
        "rechActList" to promotions,
        "banks" to WalletRoutes.withdrawBanks,
    )

    private fun channel(id: String?): Map<String, Any?> =
        channels.firstOrNull { it["id"] == id } ?: fail(3002, "This deposit channel is closed")

    /** The amount, within the channel's limits. */
    private fun amount(text: String?, channel: Map<String, Any?>): Double {
        val money = text?.replace(",", "")?.toDoubleOrNull()?.takeIf { it > 0 } ?: fail(3003, "Please enter the amount")
        val min = channel["minMoney"] as Double
        val max = channel["maxMoney"] as Double
        if (money < min || money > max) fail(3004, "The amount must be between $min and $max")
        return money
    }

    /** The promotion picked (none for an empty id): it must apply to the channel and its floor be met. */
    private fun promotion(id: String?, channel: Map<String, Any?>, money: Double): Map<String, Any?>? {
        if (id.isNullOrEmpty()) return null
        val act = promotions.firstOrNull { it["id"] == id } ?: fail(3005, "This promotion has ended")
        val channelsOf = (act["channels"] as? String).orEmpty()
        if (channelsOf.isNotEmpty() && channel["rechType"] !in channelsOf.split(",")) fail(3006, "This promotion is not for this channel")
        @Suppress("UNCHECKED_CAST")
        val floor = (act["prizeList"] as? List<Map<String, Any?>>).orEmpty().mapNotNull { (it["requireAmount"] as? String)?.toDoubleOrNull() }.minOrNull()
        if (floor != null && money < floor) fail(3007, "The deposit is below the promotion's minimum of $floor")
        return act
    }

    /** Keeps the order as a pending "deposit" record of the user and gives its number. */
    private fun order(
        user: BackendState.User,
        channel: Map<String, Any?>,
        money: Double,
        act: Map<String, Any?>?,
        extra: Map<String, Any?>,
    ): String {
        val now = System.currentTimeMillis()
        val orderNo = "D" + now + user.records("deposit").size
        user.records("deposit") += mutableMapOf<String, Any?>(
            "orderNo" to orderNo, "userName" to user.account, "status" to 0, "rechType" to channel["rechType"],
            "rechCfgId" to channel["id"], "rechMoney" to money, "actualMoney" to money, "payee" to channel["payee"],
            "rechActId" to act?.get("id"), "remark" to (act?.get("activityName") ?: ""), "rechTime" to now, "addTime" to now,
        ).apply { putAll(extra) }
        return orderNo
    }

    /** A made-up address of the user on the chain (the same one each time). */
    private fun walletAddress(chain: String, userId: Int): String =
        (if (chain == "BTC") "bc1q" else "T") + md5("$chain:$userId").take(30)

    private fun md5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
