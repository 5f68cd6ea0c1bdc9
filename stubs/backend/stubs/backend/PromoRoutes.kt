// Stand-in for the platform's backend: the promotions page. The list answers the home's activities
// (HomeRoutes.activities) and this file's general promotions with their categories; each user's
// reads are kept in the user's "promotionRead" records. The Rewards tab lists the user's bonuses
// (records "bonus": id, activityId, activityType, activityName, money, status 0 to collect / 1
// collected, addTime); the redirect events are records "bonusRedirect". Collecting a bonus
// (applyAward) adds its money to the balance and a funding-details bill, as does redeeming a
// promotion code of [codes] (once per user).
package stubs.backend

import stubs.backend.StubBackend.Companion.fail
import stubs.backend.StubBackend.Companion.ok
import stubs.backend.StubBackend.Companion.rows

object PromoRoutes : Routes {

    /** The general promotions (isRecommend 0); "category" lists category ids, comma-separated. */
    val activities = mutableListOf<MutableMap<String, Any?>>(
        activity(201, "Welcome bonus", "1", "<p>Deposit and get a 20% bonus.</p>"),
        activity(202, "Daily rebate", "2", "<p>A rebate on every casino bet.</p>"),
        activity(203, "Weekend lucky spin", "1,2", "<p>Spin the wheel at the weekend.</p>"),
        // Recommended activities open their own pages by activity type (3: the relief fund).
        activity(ReliefFundRoutes.ACTIVITY_ID.toLong(), "Relief fund", "2", "<p>Relief for a losing day.</p>")
            .apply { this["activityType"] = "3"; this["isRecommend"] = 1 },
    )

    /** The categories (status 0: switched off). */
    val categories = mutableListOf<MutableMap<String, Any?>>(
        mutableMapOf("id" to 2L, "typeName" to "Casino", "sort" to 2.0, "status" to 1),
        mutableMapOf("id" to 1L, "typeName" to "Deposit", "sort" to 1.0, "status" to 1),
    )

    /** The promotion codes and the money each gives (once per user; records "promotionCode"). */
    val codes = mutableMapOf("WELCOME100" to 100.0, "LUCKY8" to 8.0)

    /** Gives [user] a bonus to collect in the Rewards tab. */
    fun grant(user: BackendState.User, activityName: String, money: Double, activityType: Int = 1): MutableMap<String, Any?> {
        val bonus = mutableMapOf<String, Any?>(
            "id" to (user.records("bonus").size + 1).toLong(), "activityId" to "0", "activityType" to activityType,
            "activityName" to activityName, "money" to money, "status" to 0, "addTime" to System.currentTimeMillis(),
        )
        user.records("bonus") += bonus
        return bonus
    }

    private fun page(user: BackendState.User?): Map<String, Any?> {
        val read = user?.records("promotionRead").orEmpty().map { it["id"].toString() }.toSet()
        val now = System.currentTimeMillis()
        val all = HomeRoutes.activities.sortedBy { it["sort"] as Double } + activities
        return mapOf(
            "activityList" to all.map { a ->
                a + mapOf("startEffectTime" to now - 86_400_000L, "endEffectTime" to now + 7 * 86_400_000L,
                    "isRead" to (user == null || a["activityId"].toString() in read))
            },
            "imageCategoryList" to categories,
            "imageList" to emptyList<Any>(),
        )
    }

    override fun install(backend: StubBackend) {
        backend.route("GET", "/api/front/promotion/list") { ok(page(null)) }
        backend.route("GET", "/api/front/promotion/user/list") { req -> ok(page(req.requireUser())) }

        backend.route("POST", "/api/front/promotion/bonus/collect") { req ->
            val bonuses = req.requireUser().records("bonus").sortedByDescending { it["addTime"] as Long }
            val page = req.param("page")?.toIntOrNull() ?: 1
            val size = req.param("pageSize")?.toIntOrNull() ?: 10
            rows(bonuses.drop((page - 1) * size).take(size), bonuses.size)
        }
        backend.route("GET", "/api/front/promotion/bonus/redirectEvent") { req -> rows(req.requireUser().records("bonusRedirect")) }

        backend.route("POST", "/api/front/promotion/applyAward") { req ->
            val user = req.requireUser()
            val id = req.param("awardId")
            val bonus = (user.records("bonus") + user.records("bonusRedirect")).firstOrNull { it["id"].toString() == id }
                ?: fail(1, "This reward does not exist")
            if (bonus["status"] != 0) fail(2, "This reward has already been collected")
            bonus["status"] = 1
            val money = bonus["money"] as Double
            user.balance += money
            WalletRoutes.addBill(user, WalletRoutes.BILL_OPERATION, money)
            ok()
        }

        backend.route("GET", "/api/front/promotion/code/rule") {
            ok("Enter a promotion code you received to get its prize. Each code can be used once per account.")
        }
        backend.route("POST", "/api/front/promotion/code/redeem") { req ->
            val user = req.requireUser()
            val code = req.param("code")?.trim().orEmpty().uppercase()
            val money = codes[code] ?: fail(1, "This promotion code is not valid")
            val used = user.records("promotionCode")
            if (used.any { it["code"] == code }) fail(2, "You have already used this promotion code")
            used += mutableMapOf<String, Any?>("code" to code, "money" to money, "addTime" to System.currentTimeMillis())
            user.balance += money
            WalletRoutes.addBill(user, WalletRoutes.BILL_OPERATION, money)
            ok(if (money % 1.0 == 0.0) money.toLong().toString() else money.toString())
        }

        for ((path, key) in listOf("/api/front/promotion/activity/read" to "activityId", "/api/front/promotion/general/read" to "promotionId")) {
            backend.route("POST", path) { req ->
                val user = req.requireUser()
                val id = req.param(key) ?: fail(1, "No activity")
                val reads = user.records("promotionRead")
                if (reads.none { it["id"].toString() == id }) reads += mutableMapOf<String, Any?>("id" to id)
                ok()
            }
        }
    }

    private fun activity(id: Long, name: String, category: String, content: String) = mutableMapOf<String, Any?>(
        "id" to id, "activityId" to id.toString(), "activityType" to "general", "activityName" to name,
        "activityDesc" to name, "category" to category, "isRecommend" to 0, "sort" to id.toDouble(),
        "imageUrl1" to "", "imageText1" to name, "imageText2" to content, "imageLink" to "",
    )
}
