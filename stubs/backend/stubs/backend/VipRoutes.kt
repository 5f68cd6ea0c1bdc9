package stubs.backend

import stubs.backend.StubBackend.Companion.fail
import stubs.backend.StubBackend.Companion.ok

/**
 * Stand-in backend: the VIP endpoints. The user's level follows their growth
 * (profile "vipGrowth", levels ProfileRoutes.VIP_GROWTH); each level's rewards are the level table
 * below. Replaces ProfileRoutes' /vip/queryVipInfo answer with the same fields plus the rewards.
 * The award list holds an upgrade award per level reached and the current level's weekly and
 * monthly awards; a claim (records "vipAward") adds the amount to the balance with a bill.
 */
object VipRoutes : Routes {

    /** Rewards of level n: upgrade, birthday, weekly, monthly. */
    fun rewards(level: Int): List<Double> = listOf(level * 100.0, level * 50.0, level * 10.0, level * 30.0)

    fun levels(): List<Map<String, Any?>> = ProfileRoutes.VIP_GROWTH.mapIndexed { i, need ->
        val (upgrade, birthday, weekly, monthly) = rewards(i)
        mapOf(
            "vipId" to i.toString(), "vipName" to "VIP$i", "status" to "1", "levelUpgradeRequireValue" to need.toString(),
            "upgradeReward" to upgrade, "birthdayReward" to birthday, "weeklyReward" to weekly, "monthlyReward" to monthly,
        )
    }

    private fun level(user: BackendState.User): Int {
        val growth = (user.profile["vipGrowth"] as? Number)?.toLong() ?: 0L
        return ProfileRoutes.VIP_GROWTH.indexOfLast { growth >= it }
    }

    /** The user's awards: id, vipLevel, amount, awardType (1 upgrade, 2 weekly, 3 monthly), status (1 claimable, 2 claimed). */
    fun awards(user: BackendState.User): List<Map<String, Any?>> {
        val level = level(user)
        val claimed = user.records("vipAward").map { it["id"] }.toSet()
        val now = System.currentTimeMillis()
        val week = now / (7 * 24 * 3600_000L)
        val month = java.time.LocalDate.now().let { "${it.year}${it.monthValue}" }
        fun award(id: String, lv: Int, amount: Double, type: Int) = mapOf(
            "id" to id, "vipLevel" to lv, "amount" to amount, "statDate" to now.toString(), "awardType" to type,
            "status" to if (id in claimed) 2 else 1,
        )
        val upgrades = (1..level).map { award("U$it", it, rewards(it)[0], 1) }
        val periodic = if (level > 0) listOf(award("W$level-$week", level, rewards(level)[2], 2), award("M$level-$month", level, rewards(level)[3], 3)) else emptyList()
        return upgrades + periodic
    }

    override fun install(backend: StubBackend) {
        backend.route("GET", "/api/front/vip/queryVipAward") { req -> ok(awards(req.requireUser())) }
        backend.route("POST", "/api/front/vip/applyAward") { req ->
            val user = req.requireUser()
            val award = awards(user).firstOrNull { it["id"] == req.param("id") } ?: fail(500, "No such award")
            if (award["status"] != 1) fail(500, "Already claimed")
            val amount = award["amount"] as Double
            user.records("vipAward") += mutableMapOf("id" to award["id"], "amount" to amount, "addTime" to System.currentTimeMillis())
            user.balance += amount
            WalletRoutes.addBill(user, WalletRoutes.BILL_OPERATION, amount)
            ok(null)
        }
        backend.route("GET", "/api/front/vip/queryVipInfo") { req ->
            val growth = (req.requireUser().profile["vipGrowth"] as? Number)?.toLong() ?: 0L
            val level = ProfileRoutes.VIP_GROWTH.indexOfLast { growth >= it }
            ok(
                mapOf(
                    "vipLevel" to level.toString(),
                    "accumulativeVipGrowth" to growth.toString(),
                    "vipGrowth" to (growth - ProfileRoutes.VIP_GROWTH[level]).toString(),
                    "vipPrivilegeList" to levels(),
                )
            )
        }
        backend.route("GET", "/api/front/vip/queryConfig") { _ -> ok(mapOf("vipPrivilegeList" to levels())) }
    }
}
