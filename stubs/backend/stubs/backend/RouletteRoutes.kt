// Stand-in for the platform's backend: the lucky roulette. A user's spins are HomeRoutes'
// roulettePlayTimes less the draws he made; a draw picks one of [prizes] at random (weighted) and
// adds its money to the user's roulette reward; once that reward reaches [rewardMoneyLimit] the
// user withdraws the limit into the balance (an award record and a funding-details bill) and the rest
// stays his roulette reward.
// Installed after HomeRoutes, whose roulette/get and /guest it answers with the user's state.
package stubs.backend

import stubs.backend.StubBackend.Companion.fail
import stubs.backend.StubBackend.Companion.ok
import stubs.backend.StubBackend.Companion.rows
import kotlin.random.Random

object RouletteRoutes : Routes {

    const val ROULETTE_ID = 103L

    /** The wheel's prizes: prizeType 2 pays [quantity] money, 1 is "thanks". */
    val prizes = mutableListOf<MutableMap<String, Any?>>(
        prize(1, "1", 2, 1.0, 30), prize(2, "2", 2, 2.0, 25), prize(3, "5", 2, 5.0, 15), prize(4, "Thanks", 1, 0.0, 10),
        prize(5, "10", 2, 10.0, 10), prize(6, "20", 2, 20.0, 5), prize(7, "50", 2, 50.0, 4), prize(8, "88", 2, 88.0, 1),
    )

    /** The reward a user must reach before he can withdraw it. */
    var rewardMoneyLimit = 888.0

    var random: Random = Random.Default

    override fun install(backend: StubBackend) {
        backend.route("GET", "/api/front/activity/roulette/guest") { ok(roulette(null)) }
        backend.route("GET", "/api/front/activity/roulette/get") { req -> ok(roulette(req.requireUser())) }
        backend.route("GET", "/api/front/activity/roulette/prize") { ok(prizes) }
        backend.route("GET", "/api/front/activity/roulette/winninglist") { ok(winners(backend)) }

        backend.route("POST", "/api/front/activity/roulette/luckdraw") { req ->
            val user = req.requireUser()
            if (HomeRoutes.rouletteStatus == 2) fail(2, "The lucky roulette has ended")
            if (spinsLeft(user) <= 0) fail(1, "You have no spins left")
            var pick = random.nextInt(prizes.sumOf { it["weight"] as Int })
            val prize = prizes.first { pick -= it["weight"] as Int; pick < 0 }
            val money = if (prize["prizeType"] == 2L) prize["quantity"] as Double else 0.0
            user.records("rouletteDraw") += mutableMapOf(
                "prizeId" to prize["id"], "prizeSpec" to money, "createdAt" to System.currentTimeMillis().toString(),
                "periodId" to (req.param("id") ?: ROULETTE_ID.toString()),
            )
            ok(mapOf("prizeId" to prize["id"], "rewardMoney" to money, "playTimes" to spinsLeft(user)))
        }

        backend.route("POST", "/api/front/activity/roulette/receive") { req ->
            val user = req.requireUser()
            if (reward(user) < rewardMoneyLimit) fail(1, "Reach $rewardMoneyLimit to withdraw")
            // the app's withdrawal pays the limit (what its dialog says was won)
            user.balance += rewardMoneyLimit
            WalletRoutes.addBill(user, WalletRoutes.BILL_OPERATION, rewardMoneyLimit)
            user.records("rouletteAward") += mutableMapOf(
                "createdAt" to System.currentTimeMillis().toString(), "prizeSpec" to rewardMoneyLimit, "rewardStatus" to 1,
            )
            ok()
        }

        // My details: the user's draws of one roulette period.
        backend.route("GET", "/api/front/rewardlog/listPeriod") { req ->
            val user = req.requireUser()
            val period = req.param("periodId")
            ok(user.records("rouletteDraw").filter { it["periodId"].toString() == period }.reversed())
        }

        // Award records of an activity type (the roulette's withdrawals), newest first, by page.
        backend.route("GET", "/api/front/rewardlog/type/list") { req ->
            val user = req.requireUser()
            val all = user.records("rouletteAward").reversed()
            val size = req.param("pageSize")?.toIntOrNull() ?: 10
            val page = req.param("page")?.toIntOrNull() ?: 1
            rows(all.drop((page - 1) * size).take(size), all.size)
        }
    }

    /** The user's roulette reward: what his draws won less what he withdrew. */
    private fun reward(user: BackendState.User): Double =
        user.records("rouletteDraw").sumOf { it["prizeSpec"] as Double } - user.records("rouletteAward").sumOf { it["prizeSpec"] as Double }

    fun spinsLeft(user: BackendState.User): Long =
        (HomeRoutes.roulettePlayTimes - user.records("rouletteDraw").size).coerceAtLeast(0L)

    private fun roulette(user: BackendState.User?) = mapOf(
        "id" to ROULETTE_ID,
        "status" to HomeRoutes.rouletteStatus,
        "playTimes" to (user?.let { spinsLeft(it) } ?: 0L),
        "activityDesc" to "Spin the wheel to win up to 888",
        "rewardMoney" to (user?.let { reward(it) } ?: 0.0),
        "rewardMoneyLimit" to rewardMoneyLimit,
        "endTime" to System.currentTimeMillis() + 3 * 86_400_000L,
        "cycleDays" to 7,
        "promoteAppSort" to "Facebook,Telegram,Zalo",
        "promotionLink" to "https://example.com/invite?code=" + (user?.id ?: 0),
        "winningList" to listOf(mapOf("phone" to "09****1234", "activityReachMoney" to 88.0)),
    )

    /** The latest winners: every user's money prizes, masked, then the standing winner. */
    private fun winners(backend: StubBackend) = backend.state.users().flatMap { user ->
        user.records("rouletteDraw").filter { (it["prizeSpec"] as Double) > 0 }.map {
            mapOf("phone" to user.account.take(2) + "****" + user.account.takeLast(2), "activityReachMoney" to it["prizeSpec"])
        }
    }.reversed() + mapOf("phone" to "09****1234", "activityReachMoney" to 88.0)

    private fun prize(id: Long, name: String, type: Long, quantity: Double, weight: Int) = mutableMapOf<String, Any?>(
        "id" to id, "prizeName" to name, "prizeType" to type, "quantity" to quantity, "weight" to weight,
    )
}
