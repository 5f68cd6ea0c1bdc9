package org.sytavik.wbpalmstar.uex11818.base.data.manager

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ThirdGameOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.NavGameInfoOutput

/**
 * The games the platform offers, as the last index load gave them: the lottery games
 * (navGameInfoData), the third-party catalogue (thirdGameData), and the user's current lottery.
 * host is the API host the start's host check picked.
 */
object GameConfigManager {

    /** The API host picked at start; null until the host check has run. */
    var host: String? = null

    var navGameInfoData: NavGameInfoOutput.Data? = null
        @JvmName("navGameInfoDataValue") get
        @JvmName("assignNavGameInfoData") set

    fun getNavGameInfoData(): NavGameInfoOutput.Data? = navGameInfoData

    fun setNavGameInfoData(data: NavGameInfoOutput.Data?) {
        navGameInfoData = data
    }

    var thirdGameData: ThirdGameOutput.Data? = null
        @JvmName("thirdGameDataValue") get
        @JvmName("assignThirdGameData") set

    fun getThirdGameData(): ThirdGameOutput.Data? = thirdGameData

    fun setThirdGameData(data: ThirdGameOutput.Data?) {
        thirdGameData = data
    }

    /** Play names of each live-game category. */
    val realCateInfo: MutableMap<String?, Map<String, String>?> = mutableMapOf()

    /** Translated names of the third-party games. */
    val i18nNameMapData: MutableMap<String, String> = mutableMapOf()

    /** The home page's lottery tabs, built from the lottery categories. */
    var cpGameCatList: List<Any> = emptyList()
        private set

    fun setCpGameCatList(list: List<Any>) {
        cpGameCatList = list
    }

    var oddsVersion: String? = null
        private set

    var thirdDictVersion: String? = null
        private set

    fun setOddsVersion(version: String?) {
        oddsVersion = version
    }

    fun setThirdDictVersion(version: String?) {
        thirdDictVersion = version
    }

    // ---- the current lottery ----

    /** The lottery game the user is on; "" before one is chosen. */
    var lastGameCode: String = ""
        @JvmName("lastGameCodeValue") get
        @JvmName("assignLastGameCode") set

    fun getLastGameCode(): String = lastGameCode

    fun setLastGameCode(code: String?) {
        lastGameCode = code.orEmpty()
    }

    /** Set for one index load to keep the current game instead of the recommended one. */
    var isLockLastGameCode: Boolean = false

    /** The game the server recommends, offered by the home page's floating button. */
    var recommendGameCode: String? = null
        private set

    fun setRecommendGameCode(code: String?) {
        recommendGameCode = code
        if (lastGameCode.isEmpty() && code != null) lastGameCode = code
    }

    fun isFabRecommendGameShown(): Boolean = !recommendGameCode.isNullOrEmpty()

    /** Whether the popup images still wait to be shown once after this start. */
    var isFirstOpenPopImageDialog: Boolean = false
        private set

    fun setFirstOpenPopImageDialog(show: Boolean) {
        isFirstOpenPopImageDialog = show
    }

    // ---- looking games up ----

    fun getAllLotteryGameData(): List<NavGameInfoOutput.Game> = navGameInfoData?.games.orEmpty()

    fun getGameDataByCode(code: String?): NavGameInfoOutput.Game? =
        code?.let { c -> getAllLotteryGameData().firstOrNull { it.code == c } }

    fun getGameCodeByGameId(gameId: Long?): String? =
        gameId?.let { id -> getAllLotteryGameData().firstOrNull { it.gameId == id }?.code }

    fun getPlayDataGameByGameId(gameId: Any?): NavGameInfoOutput.Game? {
        val id = gameId?.toString()?.toLongOrNull() ?: return null
        return getAllLotteryGameData().firstOrNull { it.gameId == id }
    }

    /** The game with that id; its ban field tells whether betting on it is stopped. */
    fun getPlayDataGameIsBaned(gameId: String?): NavGameInfoOutput.Game? = getPlayDataGameByGameId(gameId)

    /** A game can be opened when it exists and is open on both the platform and the channel. */
    fun isValidGame(gameId: Int?): Boolean {
        val game = getPlayDataGameByGameId(gameId) ?: return false
        return game.open != 0 && game.sysOpen != 0 && game.ban != 1
    }

    /** The same check for a game already looked up (null: no such game). */
    fun isValidGame(game: NavGameInfoOutput.Game?): Boolean =
        game != null && game.open != 0 && game.sysOpen != 0 && game.ban != 1

    /** The games of a lottery category that are open, in their order. */
    fun createLotteryPageData(gameCate: NavGameInfoOutput.GameCate): MutableList<NavGameInfoOutput.Game> {
        val games = gameCate.games ?: getAllLotteryGameData().filter { it.cateCode == gameCate.gameCateCode }
        return games.filter { it.open != 0 && it.sysOpen != 0 }
            .sortedBy { it.sort ?: Double.MAX_VALUE }
            .toMutableList()
    }

    // ---- images ----

    fun getThemeCHomeIcons(name: String): String = OnlineResourceManager.staticHomeIcon("theme_c/$name")

    fun getChannelNameVnsxv3HomeIcons(name: String): String =
        OnlineResourceManager.staticHomeIcon("${OnlineResourceManager.CHANNEL_NAME}/$name")

    /** A lottery's lobby picture; a game the channel closed shows its closed picture. */
    fun getGameLobbyContentIcon(code: String?, selfOpen: Int?): String =
        OnlineResourceManager.staticHomeIcon("lobby/${code.orEmpty()}${if (selfOpen == 0) "_close" else ""}")

    /** A third-party game's picture: the uploaded one when there is one, else the shared one. */
    fun getThirdGameIconUrlWebp(gameCategory: String?, imageName: String?, dictCode: String?): String {
        val name = imageName?.substringBeforeLast('.')?.takeIf { it.isNotBlank() } ?: dictCode.orEmpty()
        return "${OnlineResourceManager.staticRoot()}/third/${gameCategory.orEmpty().lowercase()}/$name.webp"
    }

    // ---- lottery (owner: lottery) ----

    /**
     * A high-level game draws many times a day (its turn number is the day and the draw's index);
     * the daily Vietnamese lotteries (category "vnmg") draw once a day.
     */
    fun isHighLevelGame(gameId: Int?): Boolean =
        getPlayDataGameByGameId(gameId)?.let { it.cateCode != "vnmg" } ?: false

    /** A turn number as the page shows it: a high-level game's as "day-index". */
    fun gameTurnNumFormatByHighLevel(turnNum: String?, gameId: Int?): String {
        val turn = turnNum.orEmpty()
        return if (isHighLevelGame(gameId) && turn.length > 8) "${turn.take(8)}-${turn.drop(8)}" else turn
    }

    /** A play or content code the API sends, in the app's words (the code itself when it has none). */
    fun getTransFormStringFromApi(code: String, cateCode: String?): String {
        val context = app.appearance.ThemeManager.context
        val name = "wingo_game_bet_result_${code.trim().lowercase()}"
        return if (fx.ResourceUtils.getResourceId(context, "string", name) != 0) fx.ResourceUtils.getStringResource(context, name) else code
    }

    /** A Vietnamese lottery bet's description: its numbers under the play. */
    fun getSpecialGameBetInfoTranslation(betInfo: String, playType: String?): String =
        if (playType.isNullOrBlank()) betInfo else "$playType: $betInfo"

    /** A bet's contents as HTML, their separators coloured. */
    fun getCurrentBetInfoHtmlCode(betInfo: String): String =
        betInfo.replace(",", "<font color=#3A81E5>,</font>").replace("|", "<font color=#EC8989>|</font>")

    /** A play's content a chase is placed on (its subPlayNameCode). */
    class NowSubPlay(val subPlayNameCode: String?)

    /** The play (its code) and content the chase page chases. */
    var nowGameData: Pair<String?, NowSubPlay?> = null to null
}
