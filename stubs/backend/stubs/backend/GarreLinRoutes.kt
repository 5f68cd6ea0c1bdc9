// Stand-in for the platform's backend: the free spins (GarreLinApi). Each user's free spins are
// records "garreLin" {id, name, firmCode, firmName, status (0 unused, 1 used, 2 expired), spinCount,
// betAmount, expireTime, config {gameIdList}, usedGameIdList}; [add] gives one. A use marks an unused
// spin used on one of its games; any other use is refused.
package stubs.backend

import stubs.backend.StubBackend.Companion.fail
import stubs.backend.StubBackend.Companion.ok

object GarreLinRoutes : Routes {

    /** Gives [user] a free spin on [firmCode]'s games [gameIds]; returns its id. */
    fun add(
        user: BackendState.User, name: String, firmCode: String, gameIds: List<String>,
        status: Int = 0, spinCount: Int = 10,
    ): String {
        val id = (user.records("garreLin").size + 1).toString()
        user.records("garreLin") += mutableMapOf<String, Any?>(
            "id" to id, "name" to name, "firmCode" to firmCode, "firmName" to firmCode, "status" to status,
            "spinCount" to spinCount, "betAmount" to "0.5", "expireTime" to "2099-12-31 23:59:59",
            "config" to mapOf("gameIdList" to gameIds), "usedGameIdList" to emptyList<String>(),
        )
        return id
    }

    override fun install(backend: StubBackend) {
        backend.route("POST", "/api/front/garreLin/getGarreLinList") { req ->
            ok(req.requireUser().records("garreLin").toList())
        }
        backend.route("POST", "/api/front/garreLin/useGarreLin") { req ->
            val spin = req.requireUser().records("garreLin").firstOrNull { it["id"] == req.param("id") }
                ?: fail(1, "No such free spin")
            if (spin["status"] != 0) fail(1, "This free spin can no longer be used")
            val gameId = req.param("gameId")
            @Suppress("UNCHECKED_CAST")
            if (gameId !in ((spin["config"] as Map<String, Any?>)["gameIdList"] as List<String>)) fail(1, "Not a game of this free spin")
            spin["status"] = 1
            spin["usedGameIdList"] = listOf(gameId)
            ok()
        }
    }
}
