package stubs.backend

import stubs.backend.StubBackend.Companion.ok
import stubs.backend.StubBackend.Companion.rows
import stubs.backend.StubBackend.Companion.fail

/**
 * Stand-in backend: the notices inbox and the agent pages. A user's notices are their records("notice")
 * ({id, type, title, content, createTime, isRead 0/1}); the list pages them newest first, batch
 * read/delete act on the ids the request names.
 *
 * Agent pages: an agent's invite codes are its records("invite"); a user who registered with one of
 * them (profile "inviteCode") is its direct member, their members its indirect ones. Totals,
 * commission report and bets come from the members' records("bet") ({gameName, betMoney, winMoney,
 * addTime}) and successful records("deposit") (status 1): the agent earns profile "commissionRate"
 * (default 1%) of its members' bets. Rebates are set per game category of the catalogue, at most the
 * agent's own profile "rebate" (default 1.0).
 * Version B's agent dashboard (/api/front/member/agent/…) reads the same members and records: totals
 * of a date range (startTime..endTime, days included), the members, a month's figures, and the plan
 * (profile "commissionLevels", else one level at the agent's rate; profile "minAccumulateRecharge",
 * default 100; every firm of the game catalogue and every lottery game counts).
 */
object SocialRoutes : Routes {

    /** Adds a notice to the user's inbox (what the server does when money moves or a reward is paid). */
    fun notify(user: BackendState.User, type: String, title: String, content: String): MutableMap<String, Any?> {
        val list = user.records("notice")
        val id = (list.maxOfOrNull { (it["id"] as? Number)?.toLong() ?: 0L } ?: 0L) + 1
        return mutableMapOf<String, Any?>(
            "id" to id, "type" to type, "title" to title, "content" to content,
            "createTime" to timeText(System.currentTimeMillis()),
            "isRead" to 0,
        ).also { list.add(it) }
    }

    private fun ids(req: StubBackend.Request): Set<String> =
        (req.json["ids"] as? List<*>).orEmpty().map { (it as? Double)?.toLong()?.toString() ?: it.toString() }.toSet()

    private fun idOf(notice: Map<String, Any?>) = (notice["id"] as? Number)?.toLong()?.toString() ?: notice["id"].toString()

    override fun install(backend: StubBackend) {
        installAgent(backend)
        installAgentDashboard(backend)
        installFeedback(backend)
        backend.route("POST", "/api/front/user/notice/list") { req ->
            val all = req.requireUser().records("notice").reversed()
            val size = req.param("pageSize")?.toIntOrNull()?.coerceAtLeast(1) ?: 20
            val page = req.param("page")?.toIntOrNull()?.coerceAtLeast(1) ?: 1
            val pageRows = all.drop((page - 1) * size).take(size).map { n ->
                mapOf(
                    "id" to idOf(n), "type" to n["type"], "title" to n["title"], "content" to n["content"],
                    "createTime" to n["createTime"], "isRead" to (n["isRead"] == 1),
                )
            }
            rows(pageRows, all.size)
        }
        backend.route("POST", "/api/front/user/notice/batchRead") { req ->
            val ids = ids(req)
            req.requireUser().records("notice").filter { idOf(it) in ids }.forEach { it["isRead"] = 1 }
            ok()
        }
        backend.route("POST", "/api/front/user/notice/batchDelete") { req ->
            val ids = ids(req)
            req.requireUser().records("notice").removeAll { idOf(it) in ids }
            ok()
        }
    }

    // ---- the agent pages ----

    private fun num(value: Any?): Double = (value as? Number)?.toDouble() ?: 0.0

    /** Whether a time (ms; null = now) falls in the period: 0 all, 1 today, 2 this month, 3 last month. */
    private fun inPeriod(time: Any?, type: Int): Boolean {
        if (type == 0) return true
        val millis = (time as? Number)?.toLong() ?: System.currentTimeMillis()
        val day = java.time.Instant.ofEpochMilli(millis).atZone(java.time.ZoneId.systemDefault()).toLocalDate()
        val today = java.time.LocalDate.now()
        val month = if (type == 3) today.minusMonths(1) else today
        return when (type) {
            1 -> day == today
            2, 3 -> day.year == month.year && day.month == month.month
            else -> true
        }
    }

    /** The agent's members with their level (1 direct, 2 indirect). */
    private fun members(state: BackendState, agent: BackendState.User): List<Pair<BackendState.User, Int>> {
        fun direct(of: BackendState.User): List<BackendState.User> {
            val codes = of.records("invite").map { it["code"] }.toSet()
            return state.users().filter { it !== of && it.profile["inviteCode"] in codes }
        }
        val first = direct(agent)
        return first.map { it to 1 } + first.flatMap { direct(it) }.filter { m -> first.none { it === m } }.map { it to 2 }
    }

    private fun rate(agent: BackendState.User) = (agent.profile["commissionRate"] as? Number)?.toDouble() ?: 0.01

    private fun bets(user: BackendState.User, type: Int) = user.records("bet").filter { inPeriod(it["addTime"], type) }

    private fun page(req: StubBackend.Request, all: List<Any?>): Map<String, Any?> {
        val size = req.param("pageSize")?.toIntOrNull()?.coerceAtLeast(1) ?: 20
        val page = req.param("page")?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        return rows(all.drop((page - 1) * size).take(size), all.size)
    }

    private fun nameMatches(req: StubBackend.Request, user: BackendState.User) =
        req.param("userName").isNullOrBlank() || user.account.contains(req.param("userName")!!.trim(), ignoreCase = true)

    private fun shareUrl(req: StubBackend.Request, code: Any?) = req.origin + "/register?inviteCode=" + code

    /** The agent's member userId, or a failure when it is none of its members. */
    private fun member(state: BackendState, agent: BackendState.User, userId: String?): BackendState.User =
        members(state, agent).map { it.first }.firstOrNull { it.id.toString() == userId } ?: fail(1401, "No such member")

    private fun installAgent(backend: StubBackend) {
        val state = backend.state
        backend.route("POST", "/api/front/user/lower/stat") { req ->
            val agent = req.requireUser()
            val type = req.param("type")?.toIntOrNull() ?: 0
            val users = members(state, agent).map { it.first }
            val bets = users.flatMap { bets(it, type) }
            ok(mapOf(
                "registerNum" to users.count { inPeriod(it.profile["regTime"], type) },
                "betNum" to users.count { bets(it, type).isNotEmpty() },
                "betMoney" to bets.sumOf { num(it["betMoney"]) },
                "winBetMoney" to bets.sumOf { num(it["winMoney"]) },
                "rechMoney" to users.flatMap { it.records("deposit") }
                    .filter { num(it["status"]) == 1.0 && inPeriod(it["rechTime"], type) }.sumOf { num(it["rechMoney"]) },
                "commission" to bets.sumOf { num(it["betMoney"]) } * rate(agent),
            ))
        }
        backend.route("POST", "/api/front/user/lower/report") { req ->
            val agent = req.requireUser()
            val type = req.param("type")?.toIntOrNull() ?: 0
            page(req, members(state, agent).map { it.first }.filter { nameMatches(req, it) }.map { user ->
                val bets = bets(user, type)
                mapOf(
                    "userName" to user.account, "betMoney" to bets.sumOf { num(it["betMoney"]) },
                    "winMoney" to bets.sumOf { num(it["winMoney"]) }, "commission" to bets.sumOf { num(it["betMoney"]) } * rate(agent),
                )
            })
        }
        backend.route("POST", "/api/front/user/lower/users") { req ->
            val type = req.param("type")?.toIntOrNull() ?: 0
            page(req, members(state, req.requireUser()).filter { (user, level) -> (type == 0 || level == type) && nameMatches(req, user) }
                .map { (user, level) ->
                    mapOf(
                        "userId" to user.id.toString(), "userName" to user.account, "level" to level,
                        "hyType" to (user.profile["hyType"] ?: 0), "createTime" to (user.profile["regTime"] as? Long)?.let { timeText(it) },
                    )
                })
        }
        backend.route("POST", "/api/front/user/lower/users/add") { req ->
            val agent = req.requireUser()
            val code = agent.records("invite").firstOrNull()?.get("code") ?: newInviteCode(agent, req, 0)["code"]
            val user = state.register(req.param("userName").orEmpty(), req.param("password").orEmpty())
                ?: fail(1013, "Account already exists")
            user.profile["inviteCode"] = code
            user.profile["hyType"] = req.param("hyType")?.toIntOrNull() ?: 0
            user.profile["regTime"] = System.currentTimeMillis()
            ok()
        }
        backend.route("POST", "/api/front/user/lower/bet") { req ->
            val agent = req.requireUser()
            val type = req.param("type")?.toIntOrNull() ?: 0
            page(req, members(state, agent).map { it.first }.filter { nameMatches(req, it) }.flatMap { user ->
                bets(user, type).map { bet ->
                    mapOf(
                        "userName" to user.account, "gameName" to bet["gameName"], "addTime" to bet["addTime"],
                        "betMoney" to num(bet["betMoney"]), "reward" to num(bet["winMoney"]), "commission" to num(bet["betMoney"]) * rate(agent),
                    )
                }
            }.sortedByDescending { (it["addTime"] as? Number)?.toLong() ?: 0L })
        }
        backend.route("GET", "/api/front/user/lower/count") { req -> ok(members(state, req.requireUser()).size) }

        backend.route("POST", "/api/front/user/invite/list") { req ->
            page(req, req.requireUser().records("invite").reversed().map { it + mapOf("agentShareUrls" to listOf(shareUrl(req, it["code"])), "regNum" to state.users().count { u -> u.profile["inviteCode"] == it["code"] }) })
        }
        backend.route("POST", "/api/front/user/invite/save/sub") { req ->
            val agent = req.requireUser()
            val userId = req.param("userId")
            val hyType = req.param("hyType")?.toIntOrNull() ?: 0
            val rebates = (req.json["cateRebates"] as? List<*>).orEmpty().filterIsInstance<Map<*, *>>()
            val max = maxRebate(agent)
            rebates.firstOrNull { num(it["rebate"]) > max || num(it["rebate"]) < 0 }?.let { fail(1402, "Rebate must be between 0 and $max") }
            if (userId.isNullOrEmpty()) {
                ok(newInviteCode(agent, req, hyType))
            } else {
                val user = member(state, agent, userId)
                user.profile["hyType"] = hyType
                @Suppress("UNCHECKED_CAST")
                val set = user.profile.getOrPut("rebates") { mutableMapOf<String, Double>() } as MutableMap<String, Double>
                rebates.forEach { set[num(it["cateId"]).toLong().toString()] = num(it["rebate"]) }
                ok()
            }
        }
        backend.route("POST", "/api/front/user/invite/getUserRebate/sub") { req ->
            val agent = req.requireUser()
            val userId = req.param("userId")
            if (userId.isNullOrEmpty()) {
                ok(mapOf("rebate" to maxRebate(agent), "hyType" to (agent.profile["hyType"] ?: 0)))
            } else {
                val user = member(state, agent, userId)
                val set = user.profile["rebates"] as? Map<*, *> ?: emptyMap<String, Double>()
                ok(mapOf("hyType" to (user.profile["hyType"] ?: 0), "userRebateList" to state.games.categories.map { cate ->
                    mapOf(
                        "cateId" to cate["id"], "cateName" to cate["typeName"], "maxRebate" to maxRebate(agent),
                        "rebate" to (set[num(cate["id"]).toLong().toString()] ?: 0.0),
                    )
                }))
            }
        }
        backend.route("POST", "/api/front/user/invite/getGameCate") { req ->
            val agent = req.requireUser()
            val cates = state.games.categories.map { mapOf("cateId" to it["id"], "cateName" to it["typeName"], "maxRebate" to maxRebate(agent)) }
            mapOf("success" to true, "code" to 0, "msg" to "", "inviteGameCateList" to cates, "total" to cates.size)
        }
        backend.route("POST", "/api/front/user/invite/getGameRebate") { req ->
            val agent = req.requireUser()
            rows(state.games.categories.map { mapOf("cateId" to it["id"], "cateName" to it["typeName"], "rebate" to maxRebate(agent)) })
        }
    }


    // ---- feedback ----

    /**
     * A user's feedback messages are their records("feedback") ({id, feedbackCode, uid, type, content,
     * status, addTime}): a new feedback (type 3/4) opens a thread (its feedbackCode), replies (the
     * user's type 6; the service's uid "0") join it; status 0 waits for the service, 1 was replied.
     */
    // ---- version B's agent dashboard (AgentActivity) ----

    /** A record time as the app shows it: yyyy-MM-dd HH:mm:ss on this machine's clock. */
    private fun timeText(millis: Long): String =
        java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(java.util.Date(millis))

    private fun day(time: Any?): java.time.LocalDate =
        java.time.Instant.ofEpochMilli((time as? Number)?.toLong() ?: System.currentTimeMillis())
            .atZone(java.time.ZoneId.systemDefault()).toLocalDate()

    /** The commission levels (name, betAmount, commRate, betAmountReward): the agent's profile "commissionLevels", else its one rate. */
    private fun levels(agent: BackendState.User): List<Map<String, Any?>> =
        (agent.profile["commissionLevels"] as? List<*>)?.filterIsInstance<Map<String, Any?>>()
            ?: listOf(mapOf("name" to "1", "betAmount" to "0", "commRate" to rate(agent).toString(), "betAmountReward" to "10"))

    private fun installAgentDashboard(backend: StubBackend) {
        val state = backend.state
        backend.route("POST", "/api/front/member/agent/overview") { req ->
            val agent = req.requireUser()
            val start = req.param("startTime")?.let { java.time.LocalDate.parse(it) } ?: java.time.LocalDate.now()
            val end = req.param("endTime")?.let { java.time.LocalDate.parse(it) } ?: start
            fun within(time: Any?) = day(time).let { !it.isBefore(start) && !it.isAfter(end) }
            val users = members(state, agent).map { it.first }
            val bets = users.associateWith { u -> u.records("bet").filter { within(it["addTime"]) } }
            val deposits = users.associateWith { u -> u.records("deposit").filter { num(it["status"]) == 1.0 && within(it["rechTime"]) } }
            val betAmount = bets.values.flatten().sumOf { num(it["betMoney"]) }
            ok(mapOf(
                "registerNum" to users.count { within(it.profile["regTime"]) },
                "rechargeNum" to deposits.count { it.value.isNotEmpty() },
                "betNum" to bets.count { it.value.isNotEmpty() },
                "rechargeAmount" to deposits.values.flatten().sumOf { num(it["rechMoney"]) },
                "betAmount" to betAmount,
                "commission" to betAmount * rate(agent),
            ))
        }
        backend.route("POST", "/api/front/member/agent/queryLower") { req ->
            val agent = req.requireUser()
            val all = members(state, agent).map { (user, level) ->
                val bet = bets(user, 0).sumOf { num(it["betMoney"]) }
                mapOf("userId" to user.id.toString(), "userName" to user.account, "level" to level, "betAmount" to bet, "commission" to bet * rate(agent))
            }
            page(req, all) + ("other" to mapOf(
                "lowerNum" to all.size, "betAmount" to all.sumOf { num(it["betAmount"]) }, "commission" to all.sumOf { num(it["commission"]) },
            ))
        }
        backend.route("POST", "/api/front/member/agent/queryLowerByMonth") { req ->
            val agent = req.requireUser()
            val month = java.time.YearMonth.parse(req.param("month") ?: java.time.YearMonth.now().toString())
            fun inMonth(time: Any?) = java.time.YearMonth.from(day(time)) == month
            val rows = members(state, agent).map { it.first }.map { user ->
                val bet = user.records("bet").filter { inMonth(it["addTime"]) }.sumOf { num(it["betMoney"]) }
                val recharge = user.records("deposit").filter { num(it["status"]) == 1.0 && inMonth(it["rechTime"]) }.sumOf { num(it["rechMoney"]) }
                mapOf("userName" to user.account, "rechargeAmount" to recharge, "betAmount" to bet, "commission" to bet * rate(agent))
            }.filter { num(it["rechargeAmount"]) > 0 || num(it["betAmount"]) > 0 }
            rows(rows) + ("other" to mapOf(
                "rechargeAmount" to rows.sumOf { num(it["rechargeAmount"]) }, "betAmount" to rows.sumOf { num(it["betAmount"]) },
                "commission" to rows.sumOf { num(it["commission"]) },
            ))
        }
        backend.route("POST", "/api/front/member/agent/queryPlan") { req ->
            val agent = req.requireUser()
            // Commission counts on every firm of the game catalogue and on every lottery game.
            val products = state.games.firms.map { mapOf("cateCode" to it["gameCateCode"], "firmType" to it["firmType"]) } +
                state.lotteryGames.map { mapOf("cateCode" to "LOTTERY", "lottoGameId" to it["gameId"]?.let { id -> (id as? Number)?.toLong() ?: id }.toString()) }
            ok(mapOf(
                "commissionLevelList" to levels(agent),
                "minAccumulateRecharge" to ((agent.profile["minAccumulateRecharge"] as? Number)?.toLong() ?: 100L),
                "commissionGameProductList" to products,
            ))
        }
    }

    private fun installFeedback(backend: StubBackend) {
        fun view(user: BackendState.User, m: Map<String, Any?>, status: Any?) = mapOf(
            "id" to m["id"].toString(), "userId" to user.id.toString(), "uid" to m["uid"].toString(),
            "userName" to user.account, "feedbackCode" to m["feedbackCode"], "type" to m["type"], "content" to m["content"],
            "status" to status, "track" to m["track"], "addTime" to m["addTime"], "updateTime" to m["addTime"],
        )
        fun add(user: BackendState.User, code: String, type: Int, uid: Any?, content: String): MutableMap<String, Any?> {
            val list = user.records("feedback")
            return mutableMapOf<String, Any?>(
                "id" to list.size + 1, "feedbackCode" to code, "uid" to uid.toString(), "type" to type, "content" to content,
                "status" to 0, "track" to list.count { it["feedbackCode"] == code }, "addTime" to System.currentTimeMillis(),
            ).also { list.add(it) }
        }
        fun text(req: StubBackend.Request) = req.param("content")?.trim().orEmpty().also { if (it.isEmpty()) fail(1, "Please enter your feedback") }
        backend.route("POST", "/api/front/feedback/save") { req ->
            val user = req.requireUser()
            val content = text(req)
            add(user, "FB%04d".format(user.records("feedback").map { it["feedbackCode"] }.distinct().size + 1),
                req.param("type")?.toIntOrNull() ?: 3, user.id, content)
            ok()
        }
        backend.route("POST", "/api/front/feedback/reply") { req ->
            val user = req.requireUser()
            val code = req.param("feedbackCode")
            if (user.records("feedback").none { it["feedbackCode"] == code }) fail(1, "No such feedback")
            add(user, code!!, req.param("type")?.toIntOrNull() ?: 6, user.id, text(req))
            ok()
        }
        backend.route("POST", "/api/front/feedback/querylist") { req ->
            val user = req.requireUser()
            val all = user.records("feedback")
            val day = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US)
            val start = req.param("startTime").orEmpty()
            val end = req.param("endTime").orEmpty()
            val status = req.param("status")?.toIntOrNull()
            val threads = all.groupBy { it["feedbackCode"] }.values.map { msgs ->
                msgs.first() to (msgs.maxOf { (it["status"] as? Number)?.toInt() ?: 0 })
            }.filter { (first, st) ->
                val d = day.format(java.util.Date((first["addTime"] as Number).toLong()))
                (status == null || st == status) && (start.isBlank() || d >= start) && (end.isBlank() || d <= end)
            }.reversed()
            val size = req.param("pageSize")?.toIntOrNull()?.coerceAtLeast(1) ?: 20
            val page = req.param("page")?.toIntOrNull()?.coerceAtLeast(1) ?: 1
            rows(threads.drop((page - 1) * size).take(size).map { (m, st) -> view(user, m, st) }, threads.size)
        }
        backend.route("GET", "/api/front/feedback/querydetail") { req ->
            val user = req.requireUser()
            val all = user.records("feedback")
            val first = all.firstOrNull { it["id"].toString() == req.param("id") } ?: fail(1, "No such feedback")
            val msgs = all.filter { it["feedbackCode"] == first["feedbackCode"] }
            val st = msgs.maxOf { (it["status"] as? Number)?.toInt() ?: 0 }
            rows(msgs.map { view(user, it, st) })
        }
    }

    private fun maxRebate(agent: BackendState.User) = (agent.profile["rebate"] as? Number)?.toDouble() ?: 1.0

    /** A new invite code of the agent (six characters), kept in its records("invite"). */
    private fun newInviteCode(agent: BackendState.User, req: StubBackend.Request, hyType: Int): MutableMap<String, Any?> {
        val list = agent.records("invite")
        var code: String
        do {
            code = (1..6).map { "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"[java.util.concurrent.ThreadLocalRandom.current().nextInt(32)] }.joinToString("")
        } while (list.any { it["code"] == code })
        return mutableMapOf<String, Any?>(
            "id" to list.size + 1, "code" to code, "userId" to agent.id, "hyType" to hyType,
            "createTime" to System.currentTimeMillis(), "regNum" to 0,
        ).also { list.add(it) }
    }
}
