// Stand-in for the platform's game endpoints: the third-party game catalogue (categories, firms and
// their games), the game login that answers the URL of a game page (the games themselves run on
// their firms' servers, which are not rebuilt: this backend serves a plain page in their place),
// the wallets of the game firms and the transfers between them, and the user's favourites.
package stubs.backend

import stubs.backend.StubBackend.Companion.fail
import stubs.backend.StubBackend.Companion.ok

/**
 * The game catalogue this backend serves (BackendState.games); tests may change entries (open a
 * firm, add a game). Each entry is the JSON of the app's model (ThirdGameOutput.GameCategory /
 * GameFirm / ThirdDict).
 */
class GameCatalog {
    val categories: MutableList<MutableMap<String, Any?>> = mutableListOf(
        category(1, "DZ", "Slots", 1, "1,2"),
        category(2, "LIVE", "Live casino", 2, "3"),
        category(3, "BY", "Fishing", 3, "4"),
    )

    val firms: MutableList<MutableMap<String, Any?>> = mutableListOf(
        firm(1, "JILI", "JILI", "JILI Slots", "DZ", 1),
        firm(2, "PG", "PG", "PG Soft", "DZ", 2),
        firm(3, "SEXY", "SEXY", "Sexy Casino", "LIVE", 1),
        firm(4, "FC", "FC", "Fa Chai Fishing", "BY", 1),
    )

    val games: MutableList<MutableMap<String, Any?>> = mutableListOf(
        game("JILI", "DZ", "SuperAce", "Super Ace", 1),
        game("JILI", "DZ", "FortuneGems", "Fortune Gems", 2),
        game("JILI", "DZ", "GoldenEmpire", "Golden Empire", 3),
        game("PG", "DZ", "MahjongWays", "Mahjong Ways", 1),
        game("PG", "DZ", "LuckyNeko", "Lucky Neko", 2),
        game("SEXY", "LIVE", "Baccarat", "Sexy Baccarat", 1),
        game("SEXY", "LIVE", "DragonTiger", "Dragon Tiger", 2),
        game("SEXY", "LIVE", "ColorDisc", "Color Disc", 3),
        game("FC", "BY", "FishHunter", "Fish Hunter", 1),
    )

    /** The live casino tables open now (CasinoLobbyGameTablesResponse.Table). */
    val liveTables: MutableList<MutableMap<String, Any?>> = mutableListOf(
        table("B01", "Baccarat 1", "Baccarat", "SEXY_BACCARAT", listOf("LONG_BANKER"), 31, 1),
        table("B02", "Baccarat 2", "Baccarat", "SEXY_BACCARAT", emptyList(), 12, 2),
        table("V01", "Baccarat VIP", "Baccarat", "HIGH_ODDS", listOf("PING_PONG", "DOUBLE_PATTED"), 8, 3),
        table("D01", "Dragon Tiger", "DragonTiger", "GAME", emptyList(), 20, 4),
        table("C01", "Color Disc", "ColorDisc", "COLOR_DISC", emptyList(), 15, 5),
    )

    /** The slot firms' floating jackpots (ThirdGameOutput.FloatingJackpot): the app counts each up from min towards max. */
    val floatingJackpots: MutableList<MutableMap<String, Any?>> = mutableListOf(
        linkedMapOf("gameFirmId" to 1, "cateCode" to "DZ", "firmType" to "JILI", "firmCode" to "JILI", "firmName" to "JILI Slots",
            "floatingMin" to "1200000", "floatingMax" to "1500000"),
    )

    /**
     * The lottery jackpot drawn last, with its winners (TimelineOutput.JackpotNotifyData: gameId,
     * turnNum, winners [{userName, winMoney, isJackpot "1"|"0"}]), that the timeline announces;
     * null while none. Which draw hits the jackpot is the lottery server's rule, not rebuilt here:
     * a test sets it.
     */
    var jackpotNotice: Map<String, Any?>? = null

    /** The lottery games' jackpot pools now, by game id (CurrentJackpotData.jackpot); a game not named has none. */
    val lotteryJackpots: MutableMap<Long, Double> = mutableMapOf()

    fun firm(firmType: String?): MutableMap<String, Any?>? = firms.firstOrNull { it["firmType"] == firmType }

    fun firmByCode(firmCode: String?): MutableMap<String, Any?>? = firms.firstOrNull { it["firmCode"] == firmCode }

    fun game(firmType: String?, gameCode: String?): MutableMap<String, Any?>? =
        games.firstOrNull { it["firmType"] == firmType && it["gameCode"] == gameCode }

    /** A firm may be entered when both its channel and system switches are on and it is not in maintenance. */
    fun isOpen(firm: Map<String, Any?>): Boolean = firm["open"] == 1 && firm["sysOpen"] == 1 && firm["maintain"] != 1

    /** ThirdGameOutput.Data as the home index serves it (the games themselves come from thirdDictData). */
    fun thirdGamesInfo(version: Any?): Map<String, Any?> = mapOf(
        "thirdDictVersion" to version,
        "gameCategories" to categories,
        "gameFirmMap" to firms.associateBy { it["firmCode"] as String },
        "hotGameData" to games.filter { it["hot"] == true },
        "i18nNameMap" to emptyMap<String, Any>(),
        "floatingJackpot" to floatingJackpots.filter { j -> firmByCode(j["firmCode"] as String?)?.let(::isOpen) == true },
    )

    /** thirdDictData: the games of each firm, by firm code. */
    fun thirdDictData(): Map<String, List<Map<String, Any?>>> = games.groupBy { it["firmCode"] as String }

    companion object {
        const val TYPE_FIRM = 2
        const val TYPE_THIRD_DICT = 3

        private fun table(no: String, name: String, game: String, cate: String, roads: List<String>, online: Int, sort: Int) =
            linkedMapOf<String, Any?>(
                "tableNo" to no, "tableName" to name, "firmType" to "SEXY", "firmCode" to "SEXY", "gameCode" to game,
                "category" to cate, "goodRoads" to roads, "online" to online, "state" to "1", "sort" to sort,
            )

        private fun category(id: Int, code: String, name: String, sort: Int, firmIds: String) = linkedMapOf<String, Any?>(
            "id" to id, "code" to code, "typeName" to name, "sort" to sort, "open" to 1, "indexShowRow" to 2,
            "gameFirmIds" to firmIds,
        )

        private fun firm(id: Int, firmType: String, firmCode: String, name: String, cate: String, sort: Int) = linkedMapOf<String, Any?>(
            "id" to id, "type" to TYPE_FIRM, "firmType" to firmType, "firmCode" to firmCode, "firmName" to name,
            "firmShowName" to name, "gameCode" to firmCode, "gameCateCode" to cate, "imageName" to firmCode.lowercase(),
            "sort" to sort, "open" to 1, "sysOpen" to 1, "maintain" to 0, "guestOpen" to 1, "enableDemo" to 1,
        )

        private fun game(firm: String, cate: String, code: String, name: String, sort: Int) = linkedMapOf<String, Any?>(
            "id" to "$firm-$code", "type" to TYPE_THIRD_DICT, "gameCategory" to cate, "firmType" to firm,
            "firmCode" to firm, "gameCode" to code, "gameType" to cate, "chineseName" to name, "englishName" to name,
            "imageName" to code.lowercase(), "isH5" to 1, "sort" to sort, "open" to 1, "dictCode" to code,
            "firmShowName" to firm,
        )
    }
}

object GamesRoutes : Routes {

    /** Handlers of the other static data files under /home/data/ (name before the version dot -> handler). */
    val dataFiles = mutableMapOf<String, (StubBackend.Request) -> Any?>()

    /** The main wallet's code: a transfer into it takes the money back from the game wallets. */
    private const val MAIN_WALLET = "CG"

    override fun install(backend: StubBackend) {
        val state = backend.state
        val games = state.games

        backend.route("GET", "/home/data/{file}") { req ->
            val file = req.pathParam("file").orEmpty()
            val name = file.substringBefore('.')
            if (name == "thirdDictData") games.thirdDictData()
            else dataFiles[name]?.invoke(req) ?: fail(404, "No such file: $file", 404)
        }

        // Game login: the answer's msg is the URL of the game page.
        backend.route("GET", "/api/front/thirdapi/login") { req ->
            val user = req.requireUser()
            gameUrl(req, games, user.account)
        }
        backend.route("GET", "/api/front/thirdapi/guestLogin") { req ->
            val firm = games.firm(req.param("firmType")) ?: fail(1, "No such game")
            if (firm["guestOpen"] != 2) fail(1, "Please log in to play")
            gameUrl(req, games, "guest")
        }
        // The game page in place of the firm's server.
        backend.route("GET", "/thirdgame/{firmType}/{gameCode}") { req ->
            val firmType = req.pathParam("firmType")
            val code = req.pathParam("gameCode")
            val name = games.game(firmType, code)?.get("englishName") ?: games.firm(firmType)?.get("firmName") ?: code
            StubBackend.Reply.html("<html><head><title>$name</title></head><body><h1>$name</h1><p>$firmType</p></body></html>")
        }

        backend.route("GET", "/api/front/thirdapi/getAllBalance") { req -> ok(balances(req.requireUser(), games)) }
        backend.route("GET", "/api/front/thirdapi/refreshBalance") { req -> ok(balances(req.requireUser(), games)) }
        backend.route("GET", "/api/front/thirdapi/autoTransfer") { req ->
            val user = req.requireUser()
            val inPlat = req.param("inPlat")
            val wallets = wallets(user)
            val total = wallets.values.sum()
            wallets.clear()
            if (inPlat != null && games.firm(inPlat) != null) {
                // Everything, the main wallet included, goes into the game's wallet.
                wallets[inPlat] = total + user.balance
                user.balance = 0.0
            } else {
                user.balance += total
            }
            ok()
        }
        backend.route("GET", "/api/front/thirdapi/allTransferOut") { req ->
            val user = req.requireUser()
            val wallets = wallets(user)
            val total = wallets.values.sum()
            wallets.clear()
            user.balance += total
            ok(mapOf("money" to total))
        }
        backend.route("GET", "/api/front/thirdapi/transfer") { req ->
            val user = req.requireUser()
            val amount = req.param("amount")?.toDoubleOrNull()?.takeIf { it > 0 } ?: fail(1, "Invalid amount")
            val outPlat = req.param("outPlat")
            val inPlat = req.param("inPlat")
            for (plat in listOf(outPlat, inPlat)) if (plat != MAIN_WALLET && games.firm(plat) == null) fail(1, "No such wallet: $plat")
            val wallets = wallets(user)
            val available = if (outPlat == MAIN_WALLET) user.balance else wallets[outPlat] ?: 0.0
            if (available < amount) fail(1, "Insufficient balance")
            if (outPlat == MAIN_WALLET) user.balance -= amount else wallets[outPlat!!] = available - amount
            if (inPlat == MAIN_WALLET) user.balance += amount else wallets[inPlat!!] = (wallets[inPlat] ?: 0.0) + amount
            ok()
        }

        // A lottery game's jackpot pool now (GameJackpotMoneyOutput: t = {turnNum, jackpot}, null when the game has none).
        backend.route("GET", "/api/front/gameJackpot/currentMoney") { req ->
            val jackpot = games.lotteryJackpots[req.param("id")?.toLongOrNull()]
            ok(jackpot?.let { mapOf("turnNum" to req.param("turnNum"), "jackpot" to it) })
        }

        // The casino lobby's live tables (of the firms that are open).
        backend.route("GET", "/api/front/index/live/gaming/tables") {
            ok(games.liveTables.filter { t -> games.firm(t["firmType"] as String?)?.let { games.isOpen(it) } == true })
        }

        // Favourites: kept per user as records of kind "favorite" (type, gameId, firmType, firmCode, gameCode).
        backend.route("GET", "/api/front/myFavorite/list") { req ->
            val favorites = req.requireUser().records("favorite").sortedByDescending { it["favoriteTime"] as Long }
            ok(mapOf(
                "gameList" to favorites.filter { it["gameCode"] == null && it["firmType"] == null }
                    .map { mapOf("gameId" to it["gameId"], "type" to it["type"], "favoriteTime" to it["favoriteTime"].toString()) },
                "gameFirmList" to favorites.filter { it["firmType"] != null && it["gameCode"] == null }
                    .mapNotNull { f -> games.firmByCode(f["firmCode"] as String?)?.plus("favoriteTime" to f["favoriteTime"].toString()) },
                "thirdDictList" to favorites.filter { it["gameCode"] != null }
                    .mapNotNull { f -> games.game(f["firmType"] as String?, f["gameCode"] as String?)?.plus("favoriteTime" to f["favoriteTime"].toString()) },
            ))
        }
        backend.route("POST", "/api/front/myFavorite/save") { req ->
            val user = req.requireUser()
            val key = favoriteKey(req)
            if (key["gameCode"] != null && games.game(key["firmType"] as String?, key["gameCode"] as String?) == null) fail(1, "No such game")
            if (key["gameCode"] == null && key["firmType"] != null && games.firm(key["firmType"] as String?) == null) fail(1, "No such game")
            val favorites = user.records("favorite")
            if (favorites.none { sameFavorite(it, key) }) {
                val limit = (state.config["favoriteMaxLimit"] as? Number)?.toInt()
                if (limit != null && favorites.size >= limit) fail(1, "You can keep at most $limit favourites")
                favorites += (key + ("favoriteTime" to System.currentTimeMillis())).toMutableMap()
            }
            ok()
        }
        backend.route("POST", "/api/front/myFavorite/remove") { req ->
            val key = favoriteKey(req)
            req.requireUser().records("favorite").removeAll { sameFavorite(it, key) }
            ok()
        }
    }

    private fun gameUrl(req: StubBackend.Request, games: GameCatalog, player: String): Map<String, Any?> {
        val firmType = req.param("firmType")
        val firm = games.firm(firmType) ?: fail(1, "No such game")
        if (!games.isOpen(firm)) fail(1, "The game is under maintenance")
        // A firm's own code stands for its lobby; any other code must be one of its games.
        val gameCode = req.param("gameCode")?.takeIf { it.isNotBlank() } ?: firm["firmCode"] as String
        if (gameCode != firm["firmCode"] && gameCode != firm["gameCode"] && games.game(firmType, gameCode) == null) fail(1, "No such game")
        return mapOf("success" to true, "code" to 0, "msg" to "${req.origin}/thirdgame/$firmType/$gameCode?player=$player")
    }

    @Suppress("UNCHECKED_CAST")
    private fun wallets(user: BackendState.User): MutableMap<String, Double> =
        user.profile.getOrPut("gameWallets") { linkedMapOf<String, Double>() } as MutableMap<String, Double>

    private fun balances(user: BackendState.User, games: GameCatalog): Map<String, Any?> {
        val wallets = wallets(user)
        return games.firms.associate { firm ->
            val type = firm["firmType"] as String
            type to mapOf("firmType" to type, "firmName" to firm["firmName"], "money" to (wallets[type] ?: 0.0))
        }
    }

    private fun favoriteKey(req: StubBackend.Request): Map<String, Any?> = mapOf(
        "type" to req.param("type")?.toIntOrNull(),
        "gameId" to req.param("gameId")?.toLongOrNull(),
        "firmType" to req.param("firmType"),
        "firmCode" to req.param("firmCode"),
        "gameCode" to req.param("gameCode"),
    )

    private fun sameFavorite(entry: Map<String, Any?>, key: Map<String, Any?>): Boolean =
        if (key["firmType"] == null) entry["firmType"] == null && entry["gameId"] == key["gameId"]
        else entry["firmType"] == key["firmType"] && entry["firmCode"] == key["firmCode"] && entry["gameCode"] == key["gameCode"]
}
