// Stand-in for the platform's backend: the return event (ReturnEventApi), a comeback bonus. A user
// takes part once their deposits during the event (profile "returnEventDeposit") reach [ENTRY_DEPOSIT];
// each level is reached by the bets made (profile "returnEventBet") and its reward is claimed once
// (records "returnEventClaim"), one level or all ready levels at a time; a claim adds the reward to
// the balance and a bill. Listed by PromoRoutes as a recommended activity of type [TYPE].
package stubs.backend

import stubs.backend.StubBackend.Companion.fail
import stubs.backend.StubBackend.Companion.ok

object ReturnEventRoutes : Routes {

    const val ACTIVITY_ID = "206"

    /** The promotions' activity type that opens the return event page. */
    const val TYPE = "returnEvent"

    /** The deposit that makes a user take part. */
    @Volatile var entryDeposit = 100L

    /** The levels: (id, bets needed, reward). */
    val levels = listOf(Triple("re1", 200.0, 10.0), Triple("re2", 500.0, 60.0), Triple("re3", 2000.0, 300.0))

    private fun claimed(user: BackendState.User) = user.records("returnEventClaim").map { it["id"] }.toSet()

    /** 0 not reached, 3 ready to claim, 4 claimed (the deposit must be made first). */
    private fun status(user: BackendState.User, level: Triple<String, Double, Double>): Int {
        val deposit = (user.profile["returnEventDeposit"] as Number?)?.toLong() ?: 0L
        val bet = (user.profile["returnEventBet"] as Number?)?.toDouble() ?: 0.0
        return when {
            level.first in claimed(user) -> 4
            deposit >= entryDeposit && bet >= level.second -> 3
            else -> 0
        }
    }

    private fun claim(user: BackendState.User, level: Triple<String, Double, Double>) {
        user.records("returnEventClaim") += mutableMapOf<String, Any?>("id" to level.first, "money" to level.third, "addTime" to System.currentTimeMillis())
        user.balance += level.third
        WalletRoutes.addBill(user, WalletRoutes.BILL_OPERATION, level.third)
    }

    override fun install(backend: StubBackend) {
        if (PromoRoutes.activities.none { it["activityId"] == ACTIVITY_ID }) {
            PromoRoutes.activities += mutableMapOf<String, Any?>(
                "id" to ACTIVITY_ID.toLong(), "activityId" to ACTIVITY_ID, "activityType" to TYPE, "activityName" to "Return event",
                "activityDesc" to "Return event", "category" to "1", "isRecommend" to 1, "sort" to ACTIVITY_ID.toDouble(),
                "imageUrl1" to "", "imageText1" to "Return event", "imageText2" to "<p>Welcome back: bet and claim.</p>", "imageLink" to "",
            )
        }
        backend.route("GET", "/api/front/returnEvent/getReturnEvent") { req ->
            val user = req.requireUser()
            val statuses = levels.map { status(user, it) }
            ok(mapOf(
                "activityId" to ACTIVITY_ID, "activityName" to "Return event",
                "level" to statuses.count { it != 0 },
                "targetDeposit" to entryDeposit,
                "currentDeposit" to ((user.profile["returnEventDeposit"] as Number?)?.toLong() ?: 0L),
                "totalReward" to levels.sumOf { it.third },
                "endTime" to System.currentTimeMillis() + 7 * 86_400_000L,
                "rules" to "<p>Deposit $entryDeposit to take part; every level's bets unlock its reward.</p>",
                "rewardLogs" to levels.mapIndexed { i, level ->
                    mapOf("id" to level.first, "level" to i + 1, "prizeSpec" to level.third, "status" to statuses[i])
                },
            ))
        }
        backend.route("GET", "/api/front/returnEvent/getBetGameInfo") { req ->
            req.requireUser()
            ok(emptyList<Any>())
        }
        backend.route("POST", "/api/front/returnEvent/applyAward") { req ->
            val user = req.requireUser()
            val level = levels.firstOrNull { it.first == req.param("awardId") } ?: fail(1, "No such reward")
            if (status(user, level) != 3) fail(2, "This reward can't be claimed")
            claim(user, level)
            ok()
        }
        backend.route("POST", "/api/front/returnEvent/applyAllAward") { req ->
            val user = req.requireUser()
            if (req.param("activityId") != ACTIVITY_ID) fail(1, "This activity does not exist")
            val ready = levels.filter { status(user, it) == 3 }
            if (ready.isEmpty()) fail(2, "Nothing to claim")
            ready.forEach { claim(user, it) }
            ok()
        }
    }
}
