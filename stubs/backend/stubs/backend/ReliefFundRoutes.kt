// Stand-in for the platform's backend: the relief fund activity (RescueFundApi). A user whose loss in
// the last period (profile "reliefLoss", money lost) reaches a level may claim that level's relief
// once while the claim window is open ([applyOpen]); the claim adds it to the balance and a bill
// (records "reliefFund" keep the claims). The period runs to the next midnight; the profit of the
// current period so far is profile "reliefProfit" (negative for a loss).
package stubs.backend

import java.util.Calendar
import java.util.Locale
import stubs.backend.StubBackend.Companion.fail
import stubs.backend.StubBackend.Companion.ok

object ReliefFundRoutes : Routes {

    /** The relief fund's activity id (its entry in the promotions list, activity type 3). */
    const val ACTIVITY_ID = "205"

    /** Whether claims are taken now; when false the page shows the next period's start. */
    @Volatile var applyOpen = true

    /** The levels: a loss of at least the first gives the second. */
    val levels = listOf(100.0 to 10.0, 1000.0 to 88.0, 10000.0 to 888.0)

    private fun relief(loss: Double): Double? = levels.lastOrNull { loss >= it.first }?.second

    private fun nextMidnight(): Calendar = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
        add(Calendar.DAY_OF_MONTH, 1)
    }

    private fun info(user: BackendState.User?): Map<String, Any?> {
        val now = System.currentTimeMillis()
        val next = nextMidnight()
        val periodEnd = next.timeInMillis
        val loss = user?.profile?.get("reliefLoss") as Double? ?: 0.0
        val rescue = relief(loss)
        val claimed = user?.records("reliefFund").orEmpty().isNotEmpty()
        return mapOf(
            "activity" to mapOf(
                "name" to "Relief fund", "beginAt" to now - 86_400_000L, "endAt" to now + 30 * 86_400_000L,
                "activityDesc" to "Lose at least 100 in a period and claim relief the next day.\\nOne claim per period.",
            ),
            "rescueFundActivityInfo" to mapOf(
                "showCycleDay" to if (applyOpen) 0 else 1,
                "nextCycleDay" to next.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.ENGLISH) + " 00:00:00",
                "periodEndTime" to periodEnd,
                // A period that ends after the next one starts is closed for claims.
                "nextPeriodStartTime" to if (applyOpen) periodEnd else periodEnd - 86_400_000L,
                "rescueAmountType" to "0",
                "rescueAmountLimit" to "0",
                "levelSettings" to levels.map { mapOf("requireAmount" to it.first.toString(), "rescueAmount" to it.second.toString()) },
            ),
            "drawStatusVOS" to if (rescue == null) emptyList() else listOf(
                mapOf("netAmount" to "-$loss", "rescueAmount" to rescue.toString(), "status" to if (claimed) 2 else 1)
            ),
        )
    }

    override fun install(backend: StubBackend) {
        backend.route("GET", "/api/front/activity/getRescueFundInfo") { req ->
            if (req.param("activityId") != ACTIVITY_ID) fail(1, "This activity does not exist")
            ok(info(req.user))
        }
        backend.route("POST", "/api/front/activity/getUserProfitInfo") { req ->
            ok((req.requireUser().profile["reliefProfit"] as Double? ?: 0.0).toString())
        }
        backend.route("POST", "/api/front/activity/rescueFund/apply") { req ->
            val user = req.requireUser()
            if (req.param("activityId") != ACTIVITY_ID) fail(1, "This activity does not exist")
            if (!applyOpen) fail(2, "The relief fund is closed now")
            val rescue = relief(user.profile["reliefLoss"] as Double? ?: 0.0) ?: fail(3, "No relief for this period")
            if (user.records("reliefFund").isNotEmpty()) fail(4, "The relief has already been claimed")
            user.records("reliefFund") += mutableMapOf<String, Any?>("money" to rescue, "addTime" to System.currentTimeMillis())
            user.balance += rescue
            WalletRoutes.addBill(user, WalletRoutes.BILL_OPERATION, rescue)
            ok()
        }
    }
}
