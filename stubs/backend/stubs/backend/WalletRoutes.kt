// Stand-in for the platform's backend: the wallet endpoints (withdrawal accounts, withdrawal types and
// withdrawals, the turnover check, red packet and rebate records, transfer records, funding details
// and the Yuebao savings wallet). Answers come from the request and the user's state: money moves
// between user.balance and the user's Yuebao principal, each move is kept as a record, and the fund
// password the app sends (already encrypted) must equal the one the user set (profile "fundPwd", as
// the register and fund-password endpoints keep it).
package stubs.backend

import stubs.backend.StubBackend.Companion.fail
import stubs.backend.StubBackend.Companion.ok
import stubs.backend.StubBackend.Companion.rows
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

object WalletRoutes : Routes {

    /** Bill types of the funding details (UserBillOutput rows); areas that move money add a "bill" record of one of these. */
    const val BILL_DEPOSIT = "1001"
    const val BILL_WITHDRAW = "1002"
    const val BILL_REBATE = "1004"
    const val BILL_YEB_IN = "1010"
    const val BILL_YEB_OUT = "1011"
    const val BILL_YEB_INTEREST = "1012"
    const val BILL_OPERATION = "1019"
    val billTypes = linkedMapOf(
        BILL_DEPOSIT to "Deposit", BILL_WITHDRAW to "Withdrawal", BILL_REBATE to "Rebate",
        BILL_YEB_IN to "Yuebao transfer in", BILL_YEB_OUT to "Yuebao transfer out",
        BILL_YEB_INTEREST to "Yuebao interest", BILL_OPERATION to "Activity rewards",
    )

    /**
     * The withdrawal types offered (UwTypeOutput rows): accounts allowed per currency ("num"), limits
     * of one withdrawal. Tests may change them.
     */
    val uwTypes: MutableList<MutableMap<String, Any?>> = mutableListOf(
        uwType("bankCard", 1, 100.0, 50_000.0, "VND" to 3),
        uwType("ewallet", 2, 50.0, 20_000.0, "VND" to 2),
        uwType("c2cWallet", 3, 50.0, 20_000.0, "VND" to 1),
        uwType("crypto", 4, 200.0, 100_000.0, "USDT" to 2),
    )

    /**
     * The banks and wallets a withdrawal account may be opened at (bankType "0" bank, "1" e-wallet,
     * "2" C2C wallet): the recharge config's "banks", which /api/front/rechcfg/map serves.
     */
    val withdrawBanks: MutableList<MutableMap<String, Any?>> = mutableListOf(
        mutableMapOf("name" to "Vietcombank", "value" to "VCB", "bankType" to "0"),
        mutableMapOf("name" to "Techcombank", "value" to "TCB", "bankType" to "0"),
        mutableMapOf("name" to "MoMo", "value" to "MOMO", "bankType" to "1"),
        mutableMapOf("name" to "ZaloPay", "value" to "ZALOPAY", "bankType" to "1"),
        mutableMapOf("name" to "USDT C2C", "value" to "C2C", "bankType" to "2"),
    )

    /** The withdrawal fee rate in percent (UserWdActivityOutput.wdRate). */
    var withdrawFeeRate = 0.0

    /** Yuebao: daily interest in percent of the principal, the largest single transfer in, the blacklist. */
    var yuebaoDailyRate = 0.05
    var yuebaoTransferLimit = 1_000_000.0
    val yuebaoBlacklist = mutableSetOf<String>()

    /** The turnover a deposit asks for, as a multiple of the amount. */
    var turnoverMultiple = 1.0

    private fun uwType(type: String, sort: Int, min: Double, max: Double, vararg currencies: Pair<String, Int>) = mutableMapOf<String, Any?>(
        "uwType" to type, "sort" to sort, "minMoney" to min, "maxMoney" to max,
        "currencys" to currencies.map { mapOf("currency" to it.first, "num" to it.second) },
    )

    override fun install(backend: StubBackend) {
        val state = backend.state

        // ---- withdrawal accounts (UserBankCardApi) ----
        backend.route("GET", "/api/front/user/bank/myList") { req ->
            val user = req.requireUser()
            rows(user.records("uwAccount").map { masked(user, it) })
        }
        backend.route("POST", "/api/front/user/bank/add") { req ->
            val user = req.requireUser()
            checkFundPassword(user, req.param("fundPwd"))
            val uwType = req.param("uwType").orEmpty()
            val type = uwTypes.firstOrNull { it["uwType"] == uwType } ?: fail(2001, "This withdrawal type is not offered")
            val cardNo = req.param("cardNo").orEmpty().trim()
            if (cardNo.length < 5) fail(2002, "The account number needs at least 5 characters")
            val bankName = req.param("bankName").orEmpty().trim()
            if (bankName.isEmpty()) fail(2003, "Please select a bank")
            val fullName = req.param("fullName")?.trim().orEmpty().ifEmpty { user.profile["fullName"] as? String ?: "" }
            if (fullName.isEmpty()) fail(2004, "Please set your real name first")
            val accounts = user.records("uwAccount")
            val uwId = req.param("uwId")?.takeIf { it.isNotEmpty() && it != "0" }
            if (uwId != null) {
                val account = accounts.firstOrNull { it["id"] == uwId } ?: fail(2005, "No such account")
                account += mapOf("bankName" to bankName, "subAddress" to req.param("subAddress"), "accountNo" to cardNo)
            } else {
                val limit = (type["currencys"] as List<*>).sumOf { ((it as Map<*, *>)["num"] as Number).toInt() }
                if (accounts.count { it["uwType"] == uwType } >= limit) fail(2006, "No more accounts of this type can be added")
                if (accounts.any { it["accountNo"] == cardNo }) fail(2007, "This account is already bound")
                val id = ((accounts.maxOfOrNull { (it["id"] as String).toInt() } ?: 0) + 1).toString()
                accounts += mutableMapOf(
                    "id" to id, "userId" to user.id.toString(), "userName" to user.account, "uwType" to uwType,
                    "bankName" to bankName, "subAddress" to req.param("subAddress"), "accountNo" to cardNo,
                    "addTime" to System.currentTimeMillis().toString(), "defaultStatus" to if (accounts.isEmpty()) 1 else 0,
                )
            }
            user.profile["fullName"] = fullName
            ok()
        }
        backend.route("POST", "/api/front/user/bank/delete") { req ->
            val user = req.requireUser()
            checkFundPassword(user, req.param("fundPwd"))
            val uwId = req.param("uwId")
            if (!user.records("uwAccount").removeAll { it["id"] == uwId }) fail(2005, "No such account")
            ok()
        }
        backend.route("POST", "/api/front/user/bank/updateDefaultStatus") { req ->
            val user = req.requireUser()
            val uwId = req.param("id") ?: req.param("uwId")
            val accounts = user.records("uwAccount")
            if (accounts.none { it["id"] == uwId }) fail(2005, "No such account")
            accounts.forEach { it["defaultStatus"] = if (it["id"] == uwId) 1 else 0 }
            ok()
        }
        backend.route("POST", "/api/front/user/bank/revealUwAccount") { req ->
            val user = req.requireUser()
            checkFundPassword(user, req.param("password"))
            rows(user.records("uwAccount"))
        }

        // ---- withdrawals (WithdrawApi) ----
        backend.route("POST", "/api/front/userwithdraw/getUwType") { rows(uwTypes.sortedBy { it["sort"] as Int }) }
        backend.route("POST", "/api/front/userwithdraw/getUserWdActivity") { req ->
            val user = req.requireUser()
            ok(mapOf("wdRate" to withdrawFeeRate, "userAcList" to turnoverRows(user).filter { (it["remainingCoding"] as Double) > 0 }.map {
                mapOf("activityName" to it["name"], "needBetMoney" to it["needCoding"], "betMoney" to it["validCoding"], "status" to 0)
            }))
        }
        backend.route("POST", "/api/front/userwithdraw/add") { req ->
            val user = req.requireUser()
            checkFundPassword(user, req.param("fundPwd"))
            val account = user.records("uwAccount").firstOrNull { it["id"] == req.param("uwId") } ?: fail(2005, "Please choose a withdrawal account")
            val type = uwTypes.firstOrNull { it["uwType"] == account["uwType"] } ?: fail(2001, "This withdrawal type is not offered")
            val money = req.param("money")?.toBigDecimalOrNull()?.takeIf { it.signum() > 0 } ?: fail(2010, "Please enter the amount")
            val amount = money.toDouble()
            if (amount < (type["minMoney"] as Double)) fail(2011, "The amount is less than the minimum ${type["minMoney"]}")
            if (amount > (type["maxMoney"] as Double)) fail(2012, "The amount is more than the maximum ${type["maxMoney"]}")
            if (amount > user.balance) fail(2013, "Insufficient balance")
            user.balance = round(user.balance - amount)
            val orderNo = "W" + System.currentTimeMillis() + user.records("withdraw").size
            val now = System.currentTimeMillis()
            user.records("withdraw") += mutableMapOf(
                "orderNo" to orderNo, "userName" to user.account, "applyTime" to now, "applyMoney" to amount,
                "fee" to round(amount * withdrawFeeRate / 100), "checkStatus" to 0, "channel" to 1,
                "withdrawType" to when (account["uwType"]) { "crypto" -> "CRYPTO"; "bankCard" -> "BANK"; else -> "EWALLET" },
                "bankName" to account["bankName"], "bankCard" to account["accountNo"], "remark" to "",
            )
            addBill(user, BILL_WITHDRAW, -amount, orderNo, now)
            ok(orderNo)
        }
        backend.route("POST", "/api/front/userwithdraw/list") { req -> page(req, req.requireUser().records("withdraw"), "applyTime") }
        backend.route("POST", "/api/front/userwithdraw/total") { req ->
            // checkStatus 0 pending, 1 paid, 2 refused; the records page asks with 3: every order not refused.
            val status = (req.param("checkStatus") ?: req.param("status"))?.toIntOrNull()
            val orders = req.requireUser().records("withdraw").filter { status == null || it["checkStatus"] == status || (status == 3 && it["checkStatus"] != 2) }
            ok(round(orders.sumOf { it["applyMoney"] as Double }))
        }
        backend.route("GET", "/api/front/userwithdraw/getUwCheck") { req ->
            val list = turnoverRows(req.requireUser())
            ok(mapOf(
                "checkList" to list,
                "totalRemainingCoding" to round(list.sumOf { it["remainingCoding"] as Double }).toString(),
                "totalDeduct" to round(list.sumOf { it["deductMoney"] as Double }).toString(),
            ))
        }

        // ---- reward and transfer records (UserRewardApi, ThirdGameApi.queryTransfers) ----
        backend.route("POST", "/api/front/user/userPacket/list") { req -> page(req, req.requireUser().records("redPacket"), "addTime") }
        backend.route("POST", "/api/front/user/userFollowBetReward/list") { req -> page(req, req.requireUser().records("rebate"), "addTime") }
        backend.route("POST", "/api/front/thirdapi/queryTransfers") { req -> page(req, req.requireUser().records("transfer"), "addTime") }

        // ---- funding details (UserBillApi) ----
        backend.route("GET", "/api/front/userBill/querytrantypes") {
            rows(billTypes.map { (type, name) -> mapOf("type" to type, "name" to name) })
        }
        backend.route("POST", "/api/front/userBill/queryuserbill") { req ->
            val user = req.requireUser()
            val tranType = req.param("tranType")?.takeIf { it.isNotEmpty() && it != "0" }
            val from = req.param("startTime")?.let { day(it) }
            val to = req.param("endTime")?.let { day(it) }
            val bills = user.records("bill").filter { bill ->
                val date = dayOf((bill["addTime"] as String).toLong())
                (tranType == null || bill["tranType"] == tranType) && (from == null || !date.isBefore(from)) && (to == null || !date.isAfter(to))
            }
            page(req, bills, "addTime")
        }
        backend.route("POST", "/api/front/activity/queryrewardlog") { req ->
            val user = req.requireUser()
            val from = req.param("startTime")?.toLongOrNull() ?: 0L
            val to = req.param("endTime")?.toLongOrNull() ?: Long.MAX_VALUE
            page(req, user.records("reward").filter { (it["createdAt"] as Long) in from..to }.map { it + ("type" to "REWARD") }, "createdAt")
        }

        // ---- Yuebao (YuebaoService) ----
        backend.route("GET", "/api/front/yeb/money") { req -> ok(yuebao(req.requireUser())) }
        backend.route("GET", "/api/front/yeb/getDepositInfo") { req ->
            val user = req.requireUser()
            accrue(user)
            val unclaimed = user.records("yebInterest").filter { it["claimed"] != true }
            ok(mapOf(
                "depositMoney" to yuebao(user).toString(),
                "unclaimedMoney" to round(unclaimed.sumOf { it["money"] as Double }).toString(),
                "interestRate" to yuebaoDailyRate.toString(),
                "transferLimit" to yuebaoTransferLimit.toString(),
                "isBlack" to (user.account in yuebaoBlacklist),
                "unClaimed" to unclaimed.map { mapOf("interestTime" to it["interestTime"], "money" to it["money"]) },
            ))
        }
        backend.route("POST", "/api/front/yeb/transferIn") { req ->
            val user = req.requireUser()
            if (user.account in yuebaoBlacklist) fail(3001, "Yuebao is not available for this account")
            val amount = amountOf(req)
            if (amount > yuebaoTransferLimit) fail(3002, "The amount is more than one transfer allows")
            if (amount > user.balance) fail(2013, "Insufficient balance")
            accrue(user)
            user.balance = round(user.balance - amount)
            user.profile["yebMoney"] = round(yuebao(user) + amount)
            yebRecord(user, 0, amount)
            addBill(user, BILL_YEB_IN, -amount)
            ok()
        }
        backend.route("POST", "/api/front/yeb/transferOut") { req ->
            val user = req.requireUser()
            val amount = amountOf(req)
            if (amount > yuebao(user)) fail(3003, "The amount is more than the Yuebao balance")
            accrue(user)
            user.profile["yebMoney"] = round(yuebao(user) - amount)
            user.balance = round(user.balance + amount)
            yebRecord(user, 1, amount)
            addBill(user, BILL_YEB_OUT, amount)
            ok()
        }
        backend.route("POST", "/api/front/yeb/claimed") { req ->
            val user = req.requireUser()
            accrue(user)
            val until = req.param("queryDate")?.let { day(it) } ?: today()
            val due = user.records("yebInterest").filter { it["claimed"] != true && !day(it["interestTime"] as String).isAfter(until) }
            if (due.isEmpty()) fail(3004, "There is no interest to receive")
            val total = round(due.sumOf { it["money"] as Double })
            due.forEach { it["claimed"] = true }
            user.balance = round(user.balance + total)
            addBill(user, BILL_YEB_INTEREST, total)
            ok()
        }
        backend.route("POST", "/api/front/yeb/getDepositHistory") { req ->
            val user = req.requireUser()
            // The screen's tabs ask with their own codes: "1" transfers in, "0" transfers out, "3" deductions.
            val detail = when (req.param("detail")) { "1" -> 0; "0" -> 1; "3" -> 3; else -> null }
            val from = req.param("startTime")?.takeIf { it.isNotEmpty() }?.let { day(it) }
            val to = req.param("endTime")?.takeIf { it.isNotEmpty() }?.let { day(it) }
            val list = user.records("yeb").filter {
                val date = dayOf((it["createTime"] as String).toLong())
                (detail == null || it["detail"] == detail) && (from == null || !date.isBefore(from)) && (to == null || !date.isAfter(to))
            }
            page(req, list, "createTime")
        }
    }

    /** Fails unless [sent] (the app's encrypted entry) is the user's fund password. */
    private fun checkFundPassword(user: BackendState.User, sent: String?) {
        val fundPassword = (user.profile["fundPwd"] ?: user.profile["fundPassword"]) as? String
        if (fundPassword.isNullOrEmpty()) fail(1040, "Please set a fund password first")
        if (sent.isNullOrEmpty() || sent != fundPassword) fail(1041, "Wrong fund password")
    }

    /** An account as the list shows it: the number with all but its last four characters hidden. */
    private fun masked(user: BackendState.User, account: Map<String, Any?>): Map<String, Any?> {
        val number = account["accountNo"] as String
        return account + ("accountNo" to "*".repeat((number.length - 4).coerceAtLeast(0)) + number.takeLast(4)) + ("userName" to user.account)
    }

    /** A page of [list] (newest first by [timeKey]) as {rows, total}; page and pageSize from the request. */
    private fun page(req: StubBackend.Request, list: List<Map<String, Any?>>, timeKey: String): Map<String, Any?> {
        val pageNo = req.param("page")?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val size = req.param("pageSize")?.toIntOrNull()?.coerceAtLeast(1) ?: 20
        val sorted = list.sortedByDescending { (it[timeKey] as? Number)?.toLong() ?: (it[timeKey] as? String)?.toLongOrNull() ?: 0L }
        return rows(sorted.drop((pageNo - 1) * size).take(size), sorted.size)
    }

    /**
     * The deposits and rewards whose turnover is checked before a withdrawal: each asks for its
     * amount times turnoverMultiple; the user's bets ("bet" records, field betMoney or money) since
     * count towards the oldest first. A reward still to be played is deducted if withdrawn now.
     */
    private fun turnoverRows(user: BackendState.User): List<Map<String, Any?>> {
        val items = user.records("deposit").map { Triple(1, it, money(it)) } + user.records("redPacket").map { Triple(2, it, money(it)) }
        var played = user.records("bet").sumOf { ((it["betMoney"] ?: it["money"]) as? Number)?.toDouble() ?: 0.0 }
        return items.sortedBy { time(it.second) }.map { (type, record, amount) ->
            val need = round(amount * turnoverMultiple)
            val valid = minOf(need, played).also { played -= it }
            val remaining = round(need - valid)
            mapOf(
                "type" to type, "name" to ((record["remark"] as? String)?.takeIf { it.isNotEmpty() } ?: if (type == 1) "Deposit" else "Reward"),
                "money" to amount, "needCoding" to need, "validCoding" to round(valid), "remainingCoding" to remaining,
                "deductMoney" to if (type == 2 && remaining > 0) amount else 0.0, "addTime" to time(record),
            )
        }
    }

    private fun money(record: Map<String, Any?>): Double =
        listOf("rechMoney", "money", "amount", "actualMoney").firstNotNullOfOrNull { (record[it] as? Number)?.toDouble() ?: (record[it] as? String)?.toDoubleOrNull() } ?: 0.0

    private fun time(record: Map<String, Any?>): Long =
        listOf("addTime", "rechTime", "operatorTime", "applyTime").firstNotNullOfOrNull { (record[it] as? Number)?.toLong() ?: (record[it] as? String)?.toLongOrNull() } ?: 0L

    /** A bill of the funding details; [money] is signed (money out is negative). */
    fun addBill(user: BackendState.User, tranType: String, money: Double, orderNo: String? = null, time: Long = System.currentTimeMillis()) {
        user.records("bill") += mutableMapOf(
            "orderNo" to (orderNo ?: ("B" + time + user.records("bill").size)), "userId" to user.id.toString(), "userName" to user.account,
            "tranType" to tranType, "tranTypeName" to billTypes[tranType], "money" to round(money).toString(), "addTime" to time.toString(),
        )
    }

    private fun yuebao(user: BackendState.User): Double = (user.profile["yebMoney"] as? Number)?.toDouble() ?: 0.0

    private fun yebRecord(user: BackendState.User, detail: Int, amount: Double) {
        user.records("yeb") += mutableMapOf("detail" to detail, "amount" to amount, "createTime" to System.currentTimeMillis().toString())
    }

    /**
     * Interest is earned per whole day the principal is held: each day from the last accrual
     * (profile "yebAccrued", yyyy-MM-dd) up to yesterday adds principal × daily rate, kept until
     * received. A first deposit starts the count today.
     */
    private fun accrue(user: BackendState.User) {
        val today = today()
        val last = (user.profile["yebAccrued"] as? String)?.let { day(it) }
        if (last != null && yuebao(user) > 0) {
            var d: LocalDate = last
            while (d.isBefore(today)) {
                user.records("yebInterest") += mutableMapOf("interestTime" to d.toString(), "money" to round(yuebao(user) * yuebaoDailyRate / 100), "claimed" to false)
                d = d.plusDays(1)
            }
        }
        user.profile["yebAccrued"] = today.toString()
    }

    private fun amountOf(req: StubBackend.Request): Double =
        req.param("money")?.toDoubleOrNull()?.takeIf { it > 0 } ?: fail(2010, "Please enter the amount")

    private fun round(value: Double): Double = BigDecimal(value).setScale(2, RoundingMode.HALF_UP).toDouble()

    private fun today(): LocalDate = LocalDate.now(ZoneId.systemDefault())

    private fun dayOf(millis: Long): LocalDate = Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate()

    /** A day sent as "yyyy-MM-dd" (or dd-MM-yyyy). */
    private fun day(text: String): LocalDate {
        val t = text.trim().take(10)
        return if (t.length == 10 && t[2] == '-') LocalDate.of(t.substring(6).toInt(), t.substring(3, 5).toInt(), t.substring(0, 2).toInt()) else LocalDate.parse(t)
    }
}
