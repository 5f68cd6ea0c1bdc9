// Stand-in for the platform's backend: the rankings (RankingApi, ChatFollowApi's ranks and follows).
// The big wins are the settled lottery bets that won (LotteryRoutes' orders), newest first; the chat
// ranking orders the users who won by their winnings; a player's profile sums their bets and names the
// games they bet on most. A user's chat fk is their id; a follow is a record "follow" {userFk} of the
// follower, and a user's follower count is how many such records name them. The app reads no body
// from follow/unfollow, so a refusal there is an HTTP error.
package stubs.backend

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import stubs.backend.StubBackend.Companion.fail
import stubs.backend.StubBackend.Companion.ok
import stubs.backend.StubBackend.Companion.rows

object RankingRoutes : Routes {

    private fun fk(user: BackendState.User) = user.id.toString()

    private fun openTime(o: LotteryRoutes.Order) = LotteryRoutes.turnOf(o.game, o.turnNum)?.openTime ?: o.addTime

    /** The winning bets, newest first. */
    private fun wins(backend: StubBackend) =
        LotteryRoutes.data(backend).orders.filter { it.status == 1 && it.winMoney > 0 }.sortedByDescending { openTime(it) }

    private fun followers(state: BackendState, fk: String) =
        state.users().count { u -> u.records("follow").any { it["userFk"] == fk } }

    private fun target(req: StubBackend.Request, state: BackendState): BackendState.User {
        val fk = req.param("followingUserFk") ?: fail(400, "followingUserFk is required", httpStatus = 400)
        return fk.toIntOrNull()?.let { state.userById(it) } ?: fail(404, "No such user", httpStatus = 404)
    }

    override fun install(backend: StubBackend) {
        val state = backend.state
        val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)

        backend.route("GET", "/api/front/index/bet/win/list") { _ ->
            rows(wins(backend).take(40).map { o ->
                val user = state.userById(o.userId)
                mapOf(
                    "userId" to o.userId, "gameId" to o.game.gameId, "gameName" to o.game.name, "turnNum" to o.turnNum,
                    "userName" to o.userName, "nickName" to user?.nickname, "rewardRebate" to o.winMoney,
                    "openTime" to time.format(Date(openTime(o))), "iconUrl" to user?.profile?.get("iconUrl"),
                )
            })
        }

        backend.route("GET", "/chat/getRanksByUser.do") { req ->
            val viewer = req.requireUser()
            val following = viewer.records("follow").map { it["userFk"] }
            wins(backend).groupBy { it.userId }.mapNotNull { (id, orders) -> state.userById(id)?.let { it to orders.sumOf { o -> o.winMoney } } }
                .sortedByDescending { it.second }.take(50)
                .mapIndexed { i, (user, won) ->
                    mapOf(
                        "rank" to i + 1, "userFk" to fk(user), "nickName" to user.nickname, "likeCount" to followers(state, fk(user)),
                        "followed" to (fk(user) in following), "userId" to user.id, "winMoney" to won,
                    )
                }
        }

        backend.route("POST", "/follower/follow.do") { req ->
            val user = req.requireUser()
            val target = target(req, state)
            if (target.id == user.id) fail(400, "You cannot follow yourself", httpStatus = 400)
            if (user.records("follow").none { it["userFk"] == fk(target) }) user.records("follow") += mutableMapOf<String, Any?>("userFk" to fk(target))
            ok()
        }

        backend.route("POST", "/follower/unfollow.do") { req ->
            val user = req.requireUser()
            val target = target(req, state)
            if (!user.records("follow").removeAll { it["userFk"] == fk(target) }) fail(400, "You do not follow this user", httpStatus = 400)
            ok()
        }

        backend.route("GET", "/api/front/index/player-info") { req ->
            val user = req.param("userId")?.toIntOrNull()?.let { state.userById(it) } ?: fail(1, "No such player")
            val bets = LotteryRoutes.data(backend).orders.filter { it.userId == user.id && it.status != 2 }
            val growth = (user.profile["vipGrowth"] as? Number)?.toLong() ?: 0L
            ok(mapOf(
                "iconUrl" to user.profile["iconUrl"], "nickName" to user.nickname, "userName" to user.account,
                "userLevelCode" to "VIP" + ProfileRoutes.VIP_GROWTH.indexOfLast { growth >= it },
                "betInfo" to mapOf(
                    "totalMoney" to bets.sumOf { it.totalMoney },
                    "likeGameIds" to bets.groupBy { it.game.gameId }.entries.sortedByDescending { it.value.size }.map { it.key.toString() },
                ),
            ))
        }
    }
}
