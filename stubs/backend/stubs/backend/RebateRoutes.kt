// Stand-in for the platform's backend: the third-party rebate (RebateApi). Each user's rebates by game
// platform are records "thirdRebate" {firmName, validBet, rebateRate (percent), rebateAmount, claimed};
// [add] gives one. The list shows the unclaimed ones; a claim adds their sum to the balance (a rebate
// bill) and marks them claimed; the claimed total is what the page's amount shows.
package stubs.backend

import stubs.backend.StubBackend.Companion.fail
import stubs.backend.StubBackend.Companion.ok
import stubs.backend.StubBackend.Companion.rows

object RebateRoutes : Routes {

    /** Gives [user] a rebate of [rate] percent of [validBet] on [firmName]'s games. */
    fun add(user: BackendState.User, firmName: String, validBet: Double, rate: Double) {
        user.records("thirdRebate") += mutableMapOf<String, Any?>(
            "firmName" to firmName, "validBet" to validBet.toString(), "rebateRate" to rate.toString(),
            "rebateAmount" to (validBet * rate / 100).toString(), "claimed" to false,
        )
    }

    private fun unclaimed(user: BackendState.User) = user.records("thirdRebate").filter { it["claimed"] == false }

    override fun install(backend: StubBackend) {
        backend.route("GET", "/api/front/rebate/getClaimedThirdDebate") { req ->
            val claimed = req.requireUser().records("thirdRebate").filter { it["claimed"] == true }
            ok(mapOf(
                "claimedRebate" to if (claimed.isEmpty()) null else claimed.sumOf { (it["rebateAmount"] as String).toDouble() }.toString(),
                "trialRemainingTime" to null,
            ))
        }
        backend.route("GET", "/api/front/rebate/getThirdDebate") { req ->
            rows(unclaimed(req.requireUser()).map { it - "claimed" })
        }
        backend.route("POST", "/api/front/rebate/thirdDebateClaim") { req ->
            val user = req.requireUser()
            val open = unclaimed(user)
            if (open.isEmpty()) fail(1, "There is no rebate to claim")
            val sum = open.sumOf { (it["rebateAmount"] as String).toDouble() }
            open.forEach { it["claimed"] = true }
            user.balance += sum
            WalletRoutes.addBill(user, WalletRoutes.BILL_REBATE, sum)
            ok(sum.toString())
        }
    }
}
