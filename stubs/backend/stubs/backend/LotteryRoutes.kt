package stubs.backend

import stubs.backend.StubBackend.Companion.fail
import stubs.backend.StubBackend.Companion.ok
import stubs.backend.StubBackend.Companion.rows
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Timer
import java.util.WeakHashMap
import kotlin.concurrent.timer
import kotlin.random.Random

/**
 * Stand-in for the platform's lottery service (part of the stand-in backend, not the real server).
 * The lottery games draw every [LotteryGame.periodSeconds] seconds of this machine's clock: a day's
 * turns are numbered "yyyyMMdd" + index, betting closes [LotteryGame.closeSeconds] before a turn
 * opens, and a turn's numbers come from a random source seeded with the game and the turn, so a
 * turn always draws the same. Bets are taken on the open turn against the user's balance and are
 * settled when their turn opens (winnings credited); chase plans place one bet per coming turn.
 */
object LotteryRoutes : Routes {

    /** A lottery game: its draw period, how many numbers it draws and from which range. */
    class LotteryGame(
        val gameId: Long, val code: String, val name: String, val cateCode: String,
        var periodSeconds: Int, var closeSeconds: Int, val balls: Int, val min: Int, val max: Int,
        var ban: Int = 0,
    )

    /** A play of a game with its contents, their labels and odds (one per content or one for all). */
    class Play(
        val id: Long, val gameCode: String, val name: String, val playCode: String,
        val contents: List<String>, val labels: List<String>, val odds: List<String>,
        val minMoney: Double = 1.0, val maxMoney: Double = 50_000.0,
    ) {
        fun oddOf(content: String): String? {
            val i = contents.indexOf(content)
            return if (i < 0) null else odds.getOrElse(i) { odds.first() }
        }
    }

    /** One bet line; status 0 waiting for its turn, 1 settled, 2 cancelled. */
    class Order(
        val id: Long, val orderNo: String, val userId: Int, val userName: String, val game: LotteryGame,
        val turnNum: String, val play: Play, val betInfo: String, val money: Double, val multiple: Int,
        val odds: String, val addTime: Long, val chaseId: Long? = null,
    ) {
        var status = 0
        var winMoney = 0.0
        val totalMoney: Double get() = money * multiple
    }

    class Chase(
        val id: Long, val userId: Int, val game: LotteryGame, val play: Play, val betInfo: String,
        val winStop: Boolean, val addTime: Long,
    ) {
        val orders = mutableListOf<Order>()
        /** 0 running, 1 done, 2 cancelled. */
        var status = 0
    }

    class LotteryData {
        /** The random source's seed: each draw is Random(seed, game, turn). */
        var seed = 20_240_601L
        val games = mutableListOf(
            LotteryGame(110, "wingo1m", "Wingo 1 Min", "wingo", 60, 5, 1, 0, 9),
            LotteryGame(111, "ssc1m", "SSC 1 Min", "ssc", 60, 5, 5, 0, 9),
            LotteryGame(112, "dice3m", "Dice 3 Min", "ydh", 180, 10, 6, 1, 6),
        )
        val plays = listOf(
            Play(1101, "wingo1m", "Number", "wingo_number", digits(0..9), digits(0..9), listOf("9")),
            Play(1102, "wingo1m", "Color", "wingo_color", listOf("green", "red", "violet"), listOf("Green", "Red", "Violet"), listOf("2", "2", "4.5")),
            Play(1103, "wingo1m", "Big/Small", "wingo_size", listOf("big", "small"), listOf("Big", "Small"), listOf("2")),
            Play(1111, "ssc1m", "1st ball", "ssc_d1", digits(0..9), digits(0..9), listOf("9.8")),
            Play(1112, "ssc1m", "Sum", "ssc_sum", listOf("big", "small", "odd", "even"), listOf("Big", "Small", "Odd", "Even"), listOf("1.98")),
            Play(1121, "dice3m", "Sum", "ydh_sum", listOf("big", "small"), listOf("Big", "Small"), listOf("1.98")),
            Play(1122, "dice3m", "Number", "ydh_num", digits(1..6), digits(1..6), listOf("1.9")),
        )
        val orders = mutableListOf<Order>()
        val chases = mutableListOf<Chase>()
        var nextId = 1L
    }

    private fun digits(range: IntRange) = range.map { it.toString() }

    private val data = WeakHashMap<StubBackend, LotteryData>()

    fun data(backend: StubBackend): LotteryData = synchronized(data) { data.getOrPut(backend) { LotteryData() } }

    /** Settles, about twice a second, the bets whose turn opened (so the balance includes wins). */
    private val settler: Timer = timer("lottery-settle", daemon = true, period = 500L) {
        val entries = synchronized(data) { data.entries.map { it.key to it.value } }
        entries.forEach { (backend, d) -> synchronized(backend.state) { settle(backend.state, d, now()) } }
    }

    private fun now() = System.currentTimeMillis()

    // ---- turns and draws ----

    fun dayStart(t: Long): Long = Calendar.getInstance().apply {
        timeInMillis = t
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    private fun dayText(t: Long) = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date(t))

    /** A turn of a game: its number and when it starts, closes for bets and opens (draws). */
    class Turn(val game: LotteryGame, val turnNum: String, val start: Long) {
        val openTime: Long get() = start + game.periodSeconds * 1000L
        val betEndTime: Long get() = openTime - game.closeSeconds * 1000L
    }

    /** The turn whose betting period holds time t. */
    fun turnAt(game: LotteryGame, t: Long): Turn {
        val day = dayStart(t)
        val period = game.periodSeconds * 1000L
        val index = (t - day) / period
        return Turn(game, dayText(day) + String.format(Locale.US, "%04d", index + 1), day + index * period)
    }

    /** The turn with that number, or null when it names none. */
    fun turnOf(game: LotteryGame, turnNum: String?): Turn? {
        if (turnNum == null || turnNum.length <= 8) return null
        val day = try {
            SimpleDateFormat("yyyyMMdd", Locale.US).parse(turnNum.take(8))?.time
        } catch (e: Exception) {
            null
        } ?: return null
        val index = turnNum.drop(8).toLongOrNull() ?: return null
        return Turn(game, turnNum, dayStart(day) + (index - 1) * game.periodSeconds * 1000L)
    }

    private fun next(turn: Turn) = turnAt(turn.game, turn.openTime)
    private fun previous(turn: Turn) = turnAt(turn.game, turn.start - 1)

    /** The numbers a turn draws (seeded by the game and the turn). */
    fun draw(d: LotteryData, turn: Turn): List<Int> {
        val random = Random(d.seed * 31 + turn.game.gameId * 1_000_003L + turn.turnNum.hashCode())
        return List(turn.game.balls) { random.nextInt(turn.game.min, turn.game.max + 1) }
    }

    /** The last turn that has opened at time t. */
    private fun lastDrawn(game: LotteryGame, t: Long) = previous(turnAt(game, t))

    private fun drawMap(d: LotteryData, turn: Turn, user: BackendState.User?): Map<String, Any?> = linkedMapOf(
        "gameId" to turn.game.gameId,
        "gameName" to turn.game.name,
        "turnNum" to turn.turnNum,
        "openNum" to draw(d, turn).joinToString(","),
        "openTime" to turn.openTime,
        "jackpotWinner" to 0,
        "winPlays" to (user?.let { u ->
            d.orders.filter { it.userId == u.id && it.game == turn.game && it.turnNum == turn.turnNum && it.winMoney > 0 }
                .map { "${it.play.name} ${it.betInfo}" }
        } ?: emptyList<String>()),
    )

    // ---- settling ----

    /** Whether a bet on content of a play wins with the numbers drawn. */
    fun wins(play: Play, content: String, numbers: List<Int>): Boolean {
        val first = numbers.firstOrNull() ?: return false
        val sum = numbers.sum()
        return when (play.playCode) {
            "wingo_number" -> content.toIntOrNull() == first
            "wingo_color" -> when (content) {
                "green" -> first % 2 == 1
                "red" -> first % 2 == 0
                "violet" -> first == 0 || first == 5
                else -> false
            }
            "wingo_size" -> if (content == "big") first >= 5 else first <= 4
            "ssc_d1" -> content.toIntOrNull() == first
            "ssc_sum" -> when (content) {
                "big" -> sum >= 23
                "small" -> sum <= 22
                "odd" -> sum % 2 == 1
                else -> sum % 2 == 0
            }
            "ydh_sum" -> if (content == "big") sum >= 22 else sum <= 21
            "ydh_num" -> content.toIntOrNull() in numbers
            else -> false
        }
    }

    fun settle(state: BackendState, d: LotteryData, t: Long) {
        d.orders.filter { it.status == 0 }.forEach { order ->
            val turn = turnOf(order.game, order.turnNum) ?: return@forEach
            if (turn.openTime > t) return@forEach
            order.status = 1
            if (wins(order.play, order.betInfo, draw(d, turn))) {
                order.winMoney = order.totalMoney * (order.odds.toDoubleOrNull() ?: 0.0)
                state.userById(order.userId)?.let { it.balance += order.winMoney }
                d.chases.firstOrNull { it.id == order.chaseId && it.winStop && it.status == 0 }?.let { stop(state, it, 2, t) }
            }
        }
        d.chases.filter { it.status == 0 && it.orders.none { o -> o.status == 0 } }.forEach { it.status = 1 }
    }

    /** Cancels a chase's issues whose turn still takes bets (refunded); status 2 or 1 afterwards. */
    private fun stop(state: BackendState, chase: Chase, status: Int, t: Long) {
        chase.orders.filter { it.status == 0 && cancellable(it, t) }.forEach { cancel(state, it) }
        chase.status = status
    }

    private fun cancellable(order: Order, t: Long): Boolean =
        order.status == 0 && (turnOf(order.game, order.turnNum)?.betEndTime ?: 0L) > t

    private fun cancel(state: BackendState, order: Order) {
        order.status = 2
        state.userById(order.userId)?.let { it.balance += order.totalMoney }
    }

    // ---- maps the app reads ----

    fun gameMap(game: LotteryGame, sort: Int): MutableMap<String, Any?> = linkedMapOf(
        "gameId" to game.gameId, "type" to 1, "code" to game.code, "name" to game.name,
        "cateCode" to game.cateCode, "gameCateCode" to "cp", "sort" to sort.toDouble(), "hot" to 1,
        "open" to 1, "sysOpen" to 1, "selfOpen" to 1, "ban" to game.ban, "isMiniGame" to 0,
        "gameProcessType" to "0", "lotteryDaily" to "0",
    )

    private fun gameTime(turn: Turn, t: Long) = linkedMapOf(
        "gameId" to turn.game.gameId,
        "turnNum" to turn.turnNum,
        "lastTurnNum" to previous(turn).turnNum,
        "betStartTime" to turn.start,
        "betEndTime" to turn.betEndTime,
        "openTime" to turn.openTime,
        "serverTime" to t,
    )

    private fun playMap(play: Play) = linkedMapOf(
        "id" to play.id, "gameCode" to play.gameCode, "comCateName" to play.name,
        "playCateCode" to play.playCode, "playCode" to play.playCode,
        "plays" to play.contents.joinToString(","), "playNames" to play.labels.joinToString(","),
        "odds" to play.odds.joinToString(","), "minMoney" to play.minMoney, "maxMoney" to play.maxMoney,
        "maxCount" to play.contents.size, "enableVariableOdds" to "0",
    )

    private fun orderMap(o: Order): Map<String, Any?> = linkedMapOf(
        "id" to o.id, "orderNo" to o.orderNo, "gameId" to o.game.gameId, "gameName" to o.game.name,
        "gameCode" to o.game.code, "gameCateCode" to o.game.cateCode, "turnNum" to o.turnNum,
        "play" to o.betInfo, "playCate" to o.play.playCode, "playName" to o.play.name, "playCateName" to o.play.name,
        "betInfo" to o.betInfo, "betInfoCode" to o.betInfo, "money" to o.money, "multiple" to o.multiple,
        "odds" to o.odds, "totalMoney" to o.totalMoney, "winMoney" to o.winMoney, "rewardRebate" to o.winMoney,
        "winnable" to o.totalMoney * (o.odds.toDoubleOrNull() ?: 0.0), "validBetAmount" to if (o.status == 1) o.totalMoney else 0.0,
        "status" to o.status, "addTime" to o.addTime,
    )

    private fun page(req: StubBackend.Request, list: List<Map<String, Any?>>, pageKey: String = "page", sizeKey: String = "rows"): Map<String, Any?> {
        val page = (req.param(pageKey) ?: req.param("number") ?: "1").toIntOrNull()?.coerceAtLeast(1) ?: 1
        val size = (req.param(sizeKey) ?: req.param("size") ?: req.param("pageSize") ?: "10").toIntOrNull()?.coerceAtLeast(1) ?: 10
        return rows(list.drop((page - 1) * size).take(size), list.size)
    }

    private fun game(d: LotteryData, req: StubBackend.Request): LotteryGame {
        val id = req.param("gameId")?.toLongOrNull() ?: fail(400, "gameId is required")
        return d.games.firstOrNull { it.gameId == id } ?: fail(404, "No such game: $id")
    }

    private fun dateRange(req: StubBackend.Request): LongRange? {
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val start = req.param("startDate")?.takeIf { it.isNotBlank() }?.let { format.parse(it)?.time } ?: return null
        val end = req.param("endDate")?.takeIf { it.isNotBlank() }?.let { format.parse(it)?.time } ?: start
        return start until end + 24 * 3600 * 1000L
    }

    /** Draws of a game newest first, from the last drawn turn back (at most 2000), within range. */
    private fun draws(d: LotteryData, game: LotteryGame, t: Long, range: LongRange?, user: BackendState.User?): List<Map<String, Any?>> {
        var turn = lastDrawn(game, t)
        if (range != null && turn.openTime > range.last) turn = previous(turnAt(game, range.last))
        val list = mutableListOf<Map<String, Any?>>()
        while (list.size < 2000 && (range == null || turn.openTime >= range.first)) {
            list += drawMap(d, turn, user)
            turn = previous(turn)
            if (range == null && list.size >= 200) break
        }
        return list
    }

    override fun install(backend: StubBackend) {
        val state = backend.state
        val d = data(backend)
        state.lotteryGames.clear()
        d.games.forEachIndexed { i, g -> state.lotteryGames += gameMap(g, i + 1) }
        state.lotteryGameCates.clear()
        state.lotteryGameCates += linkedMapOf<String, Any?>("gameCate" to "Lottery", "gameCateCode" to "cp", "sort" to 1.0, "games" to state.lotteryGames)

        // The Wingo pictures the pages load from the resource host (digit balls, the draw's frame, tags).
        backend.route("GET", "/res/static/wingo/{file}") { req -> StubBackend.Reply.bytes("image/png", picture(req.pathParam("file").orEmpty())) }

        // ---- game times ----
        backend.route("GET", "/api/front/gametime/game") { req ->
            val t = now()
            ok(gameTime(turnAt(game(d, req), t), t))
        }
        backend.route("GET", "/api/front/index/gametime/all") {
            val t = now()
            rows(d.games.map { gameTime(turnAt(it, t), t) })
        }
        backend.route("GET", "/api/front/gametime/next60/game") { req ->
            val t = now()
            var turn = turnAt(game(d, req), t)
            rows(List(60) { i ->
                val map = gameTime(turn, t) + mapOf("id" to i + 1, "turnDate" to turn.start, "remark" to "")
                turn = next(turn)
                map
            })
        }

        // ---- odds ----
        backend.route("GET", "/api/front/oddsquota/user") {
            ok(mapOf("success" to true, "playComList" to d.plays.map { playMap(it) }))
        }
        backend.route("GET", "/api/front/oddsquota/variableOdds/currentOdds") { req ->
            val game = game(d, req)
            ok(d.plays.filter { it.gameCode == game.code && it.contents.size == it.odds.size }.flatMap { play ->
                play.contents.map { mapOf("playCode" to play.playCode, "content" to it, "odds" to play.oddOf(it)) }
            })
        }

        // ---- draws ----
        backend.route("GET", "/api/front/lottery/lastlottery") { req ->
            val t = now()
            settle(state, d, t)
            ok(drawMap(d, lastDrawn(game(d, req), t), req.user))
        }
        backend.route("GET", "/api/front/lottery/last10lottery") { req ->
            rows(draws(d, game(d, req), now(), null, req.user).take(10))
        }
        backend.route("POST", "/api/front/lottery/lastLotteries/paged") { req ->
            page(req, draws(d, game(d, req), now(), null, req.user))
        }
        for (path in listOf("/api/front/lottery/getLotteryResultByPage", "/api/front/lottery/guest/getLotteryResultByPage")) {
            backend.route("POST", path) { req -> page(req, draws(d, game(d, req), now(), dateRange(req), req.user)) }
        }
        for (path in listOf("/api/front/index/game/offical/open-game-list", "/api/front/index/game/offical/today-open-game-list")) {
            backend.route("GET", path) { req ->
                val t = now()
                rows(d.games.filter { it.ban == 0 }.map { drawMap(d, lastDrawn(it, t), req.user) })
            }
        }

        // ---- bets ----
        backend.route("POST", "/api/front/bet/add") { req -> addBet(state, d, req) }
        backend.route("POST", "/api/front/bet/add/instant") { req -> addBet(state, d, req) }
        backend.route("POST", "/api/front/bet/cancelorder") { req ->
            val user = req.requireUser()
            val t = now()
            settle(state, d, t)
            val orderNo = req.param("orderNo") ?: fail(400, "orderNo is required")
            val order = d.orders.firstOrNull { it.userId == user.id && it.orderNo == orderNo } ?: fail(404, "No such order")
            if (!cancellable(order, t)) fail(1003, "This order can no longer be cancelled")
            cancel(state, order)
            ok(orderMap(order))
        }
        backend.route("POST", "/api/front/bet/official/list") { req -> page(req, userOrders(state, d, req) { true }, "number", "size") }
        backend.route("POST", "/api/front/bet/unsettlelist") { req -> page(req, userOrders(state, d, req) { it.status == 0 }) }
        backend.route("POST", "/api/front/bet/todaysettledlist") { req ->
            val today = dayStart(now())
            val list = userOrders(state, d, req) { it.status == 1 && it.addTime >= today }
            rows(list, list.size) + mapOf("other" to mapOf(
                "rewardRebate" to list.sumOf { it["winMoney"] as Double },
                "totalMoney" to list.sumOf { it["totalMoney"] as Double },
                "count" to list.size,
            ))
        }
        backend.route("POST", "/api/front/bet/settlelist/game/date") { req -> gameDateOrders(state, d, req) { it.status == 1 } }
        backend.route("POST", "/api/front/bet/unsettlelist/game/date") { req -> gameDateOrders(state, d, req) { it.status == 0 } }
        backend.route("POST", "/api/front/bet/betlist/game/date") { req -> gameDateOrders(state, d, req) { true } }
        backend.route("GET", "/api/front/bet/unsettlesummary") { req ->
            val user = req.requireUser()
            settle(state, d, now())
            rows(d.orders.filter { it.userId == user.id && it.status == 0 }.groupBy { it.game }.map { (game, list) ->
                mapOf("gameId" to game.gameId, "count" to list.size, "totalMoney" to list.sumOf { it.totalMoney })
            })
        }
        // Everyone's bets on a game's open turn (names masked), for the bet page's list.
        backend.route("GET", "/api/front/bet/gameUnsettlelist/game") { req ->
            val game = game(d, req)
            val turn = turnAt(game, now())
            rows(d.orders.filter { it.game == game && it.turnNum == turn.turnNum && it.status == 0 }.map {
                mapOf("userName" to it.userName.take(2) + "***", "totalMoney" to it.totalMoney, "play" to it.betInfo, "addTime" to it.addTime.toString())
            }) + mapOf("other" to mapOf("turnNum" to turn.turnNum))
        }

        // ---- chase ----
        backend.route("POST", "/api/front/chase/add") { req -> addChase(state, d, req) }
        backend.route("POST", "/api/front/chase/list") { req ->
            val user = req.requireUser()
            settle(state, d, now())
            page(req, d.chases.filter { it.userId == user.id }.sortedByDescending { it.id }.map { chaseMap(it) })
        }
        backend.route("POST", "/api/front/chase/detail") { req ->
            val user = req.requireUser()
            settle(state, d, now())
            val id = (req.param("chaseId") ?: req.param("id"))?.toLongOrNull() ?: fail(400, "chaseId is required")
            val chase = d.chases.firstOrNull { it.id == id && it.userId == user.id } ?: fail(404, "No such chase")
            ok(chaseMap(chase) + mapOf("userBets" to chase.orders.map {
                mapOf("id" to it.id, "orderNo" to it.orderNo, "turnNum" to it.turnNum, "multiple" to it.multiple,
                    "money" to it.totalMoney, "winMoney" to it.winMoney, "status" to it.status)
            }))
        }
        backend.route("POST", "/api/front/chase/cancel") { req ->
            val user = req.requireUser()
            val t = now()
            settle(state, d, t)
            val id = (req.param("chaseId") ?: req.param("id"))?.toLongOrNull() ?: fail(400, "chaseId is required")
            val chase = d.chases.firstOrNull { it.id == id && it.userId == user.id } ?: fail(404, "No such chase")
            stop(state, chase, 2, t)
            ok()
        }
        backend.route("POST", "/api/front/chase/cancel/bet") { req ->
            val user = req.requireUser()
            val t = now()
            settle(state, d, t)
            val key = req.param("orderNo") ?: req.param("id") ?: fail(400, "orderNo is required")
            val order = d.orders.firstOrNull { it.userId == user.id && it.chaseId != null && (it.orderNo == key || it.id.toString() == key) }
                ?: fail(404, "No such chase bet")
            if (!cancellable(order, t)) fail(1003, "This bet can no longer be cancelled")
            cancel(state, order)
            ok()
        }
    }

    /** A 24-pixel ball in a colour of its own for each file name (a plain placeholder). */
    private fun picture(name: String): ByteArray {
        val image = java.awt.image.BufferedImage(24, 24, java.awt.image.BufferedImage.TYPE_INT_ARGB)
        val g = image.createGraphics()
        g.color = java.awt.Color(name.hashCode() or 0xFF000000.toInt(), true)
        g.fillOval(0, 0, 24, 24)
        g.dispose()
        return java.io.ByteArrayOutputStream().also { javax.imageio.ImageIO.write(image, "png", it) }.toByteArray()
    }

    private fun userOrders(state: BackendState, d: LotteryData, req: StubBackend.Request, filter: (Order) -> Boolean): List<Map<String, Any?>> {
        val user = req.requireUser()
        settle(state, d, now())
        val gameId = req.param("gameId")?.toLongOrNull()
        return d.orders.filter { it.userId == user.id && (gameId == null || it.game.gameId == gameId) && filter(it) }
            .sortedByDescending { it.id }.map { orderMap(it) }
    }

    private fun gameDateOrders(state: BackendState, d: LotteryData, req: StubBackend.Request, filter: (Order) -> Boolean): Map<String, Any?> {
        val date = req.param("turnDate") ?: req.param("date")
        val day = date?.takeIf { it.isNotBlank() }?.let { SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(it)?.time }
        val list = userOrders(state, d, req) { filter(it) && (day == null || dayStart(it.addTime) == day) }
        return page(req, list)
    }

    private fun addBet(state: BackendState, d: LotteryData, req: StubBackend.Request): Map<String, Any?> {
        val user = req.requireUser()
        val t = now()
        settle(state, d, t)
        val game = game(d, req)
        if (game.ban == 1) fail(1004, "${game.name} is under maintenance")
        val turn = turnAt(game, t)
        if (t >= turn.betEndTime) fail(1005, "Betting on turn ${turn.turnNum} has closed")
        val ignoreOdds = req.json["ignoreOddsChange"] == true
        val lines = (req.json["betList"] as? List<*>).orEmpty().map { it as Map<*, *> }
        if (lines.isEmpty()) fail(400, "No bets")
        val bets = lines.map { line ->
            val playCode = line["playCode"]?.toString()
            val play = d.plays.firstOrNull { it.gameCode == game.code && it.playCode == playCode } ?: fail(1006, "No such play: $playCode")
            val content = line["betInfo"]?.toString().orEmpty()
            val odd = play.oddOf(content) ?: fail(1007, "No such content: $content")
            val money = (line["money"] as? Number)?.toDouble() ?: 0.0
            val multiple = (line["multiple"] as? Number)?.toInt() ?: 1
            if (money < play.minMoney || multiple < 1) fail(1008, "The least stake is ${play.minMoney}")
            if (money * multiple > play.maxMoney) fail(1009, "The most one bet may stake is ${play.maxMoney}")
            if (!ignoreOdds && line["odds"]?.toString().let { it != null && it != odd }) fail(1010, "The odds have changed")
            Triple(play, content, money to multiple) to odd
        }
        val total = bets.sumOf { (b, _) -> b.third.first * b.third.second }
        if (total > user.balance + 1e-9) fail(1001, "Insufficient balance")
        user.balance -= total
        val orderNo = "B" + SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(Date(t)) + d.nextId
        bets.forEachIndexed { i, (b, odd) ->
            d.orders += Order(d.nextId++, if (bets.size == 1) orderNo else "$orderNo-${i + 1}", user.id, user.account, game,
                turn.turnNum, b.first, b.second, b.third.first, b.third.second, odd, t)
        }
        return ok(mapOf("orderNo" to orderNo, "turnNum" to turn.turnNum, "totalMoney" to total, "balance" to user.balance))
    }

    private fun addChase(state: BackendState, d: LotteryData, req: StubBackend.Request): Map<String, Any?> {
        val user = req.requireUser()
        val t = now()
        settle(state, d, t)
        val game = game(d, req)
        val playCode = req.param("playCode")
        val play = d.plays.firstOrNull { it.gameCode == game.code && it.playCode == playCode } ?: fail(1006, "No such play: $playCode")
        val content = req.param("betInfo") ?: play.contents.first()
        val odd = play.oddOf(content) ?: fail(1007, "No such content: $content")
        val money = req.param("money")?.toDoubleOrNull() ?: play.minMoney
        val issues = (req.json["bets"] as? List<*>).orEmpty().map { it as Map<*, *> }
        if (issues.isEmpty()) fail(400, "No issues")
        val open = turnAt(game, t)
        val planned = issues.map { issue ->
            val turn = turnOf(game, issue["turnNum"]?.toString()) ?: fail(1011, "No such turn: ${issue["turnNum"]}")
            if (turn.betEndTime <= t || turn.start < open.start) fail(1005, "Betting on turn ${turn.turnNum} has closed")
            turn to ((issue["multiple"] as? Number)?.toInt() ?: 1).coerceAtLeast(1)
        }
        val total = planned.sumOf { money * it.second }
        if (total > user.balance + 1e-9) fail(1001, "Insufficient balance")
        user.balance -= total
        val chase = Chase(d.nextId++, user.id, game, play, content, req.param("winStop").let { it == "1" || it == "true" }, t)
        planned.forEach { (turn, multiple) ->
            val order = Order(d.nextId++, "C${chase.id}-${turn.turnNum}", user.id, user.account, game, turn.turnNum, play, content,
                money, multiple, odd, t, chase.id)
            d.orders += order
            chase.orders += order
        }
        d.chases += chase
        return ok(mapOf("chaseId" to chase.id, "totalMoney" to total, "balance" to user.balance))
    }

    private fun chaseMap(c: Chase): Map<String, Any?> = linkedMapOf(
        "id" to c.id, "orderNo" to "C${c.id}", "gameId" to c.game.gameId, "gameName" to c.game.name,
        "playCate" to c.play.playCode, "play" to c.betInfo, "playName" to c.play.name, "playCateName" to c.play.name,
        "num" to c.orders.size, "betInfo" to c.betInfo, "addTime" to c.addTime,
        "totalMoney" to c.orders.sumOf { it.totalMoney }, "winMoney" to c.orders.sumOf { it.winMoney },
        "finishNum" to c.orders.count { it.status != 0 }, "stopWin" to if (c.winStop) 1 else 0, "status" to c.status,
    )
}
