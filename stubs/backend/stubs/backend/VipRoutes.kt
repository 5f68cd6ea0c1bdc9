package stubs.backend

import stubs.backend.StubBackend.Companion.ok

/**
 * Stand-in backend: the VIP endpoints (issue 13). The user's level follows their growth
 * (profile "vipGrowth", levels ProfileRoutes.VIP_GROWTH); each level's rewards are the level table
 * below. Replaces ProfileRoutes' /vip/queryVipInfo answer with the same fields plus the rewards.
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

    override fun install(backend: StubBackend) {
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
