// Stand-in for the platform's backend: the red-envelope rain (RedEnvelopeRainApi). A backend holds at
// most one scheduled rain ([schedule]): the timeline announces it (redEnpRainVO: id, start, end) and,
// while it falls, each user may grab once; the grab pays the rain's amount into the balance with a bill
// (records "redEnpRain" keep the grabs).
package stubs.backend

import java.util.WeakHashMap
import stubs.backend.StubBackend.Companion.fail
import stubs.backend.StubBackend.Companion.ok

object RedEnpRainRoutes : Routes {

    class Rain(val id: Long, val startTime: Long, val endTime: Long, val amount: Double)

    private val rains = WeakHashMap<BackendState, Rain>()

    /** Schedules a rain on [state]'s backend from [startTime] to [endTime] (epoch ms) paying [amount] a grab; replaces the one before. */
    fun schedule(state: BackendState, id: Long, startTime: Long, endTime: Long, amount: Double) = synchronized(state) {
        rains[state] = Rain(id, startTime, endTime, amount)
    }

    /** The rain as the timeline carries it (TimelineOutput.RedEnpRainData); null when none is scheduled. */
    fun rainVO(state: BackendState): Map<String, Any?>? = rains[state]?.let {
        mapOf("redenpId" to it.id, "redenpStartTime" to it.startTime, "redenpEndTime" to it.endTime, "serverTime" to System.currentTimeMillis())
    }

    override fun install(backend: StubBackend) {
        val state = backend.state
        backend.route("GET", "/api/front/redenp/rain/info") { ok(rainVO(state)) }
        backend.route("GET", "/api/front/redenp/rain/snatch") { req ->
            val user = req.requireUser()
            val rain = rains[state]?.takeIf { it.id.toString() == req.param("redEnpId") } ?: fail(1, "This red envelope rain does not exist")
            val now = System.currentTimeMillis()
            if (now < rain.startTime) fail(2, "The red envelope rain has not started")
            if (now > rain.endTime) fail(3, "The red envelope rain is over")
            val grabs = user.records("redEnpRain")
            if (grabs.any { it["redEnpId"] == rain.id }) fail(4, "You have already grabbed this red envelope rain")
            grabs += mutableMapOf<String, Any?>("redEnpId" to rain.id, "money" to rain.amount, "addTime" to now)
            user.balance += rain.amount
            WalletRoutes.addBill(user, WalletRoutes.BILL_OPERATION, rain.amount)
            ok(rain.amount)
        }
    }
}
