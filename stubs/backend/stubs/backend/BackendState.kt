// Stand-in for the platform's backend: its in-memory state (users, sessions, balances, records, the app
// config, the update and maintenance settings). Shared by every area's *Routes file; handlers run one at a
// time (StubBackend locks this object around each call).
package stubs.backend

import java.util.UUID

class BackendState {

    class User(val id: Int, val account: String, var password: String) {
        var nickname: String = account
        var balance: Double = 0.0

        /** Other profile fields the app sets and reads back (email, phone, birthday, avatar, real name ...). */
        val profile = mutableMapOf<String, Any?>()

        /** Records by kind ("deposit", "withdraw", "bill" ...), newest last; each a JSON-able map. */
        val records = mutableMapOf<String, MutableList<MutableMap<String, Any?>>>()

        fun records(kind: String): MutableList<MutableMap<String, Any?>> = records.getOrPut(kind) { mutableListOf() }
    }

    /** The app-update answer: version "versionCode_versionName"; "0_0" is older than any build (no update). */
    class AppUpdate(
        var version: String = "0_0",
        var forceUpdate: Boolean = false,
        var storeUrl: String = "",
        var downloadUrl: String = "",
        var content: String = "",
    )

    private val users = linkedMapOf<String, User>()
    private val sessions = mutableMapOf<String, User>()

    var update = AppUpdate()

    /** Maintenance notice; null when the platform is open. */
    var maintenance: String? = null

    /** The third-party game catalogue (categories, firms, games); GamesRoutes serves it. */
    val games = GameCatalog()

    /** The lottery games (NavGameInfoOutput.Game fields) and their categories; LotteryRoutes fills them. */
    val lotteryGames = mutableListOf<MutableMap<String, Any?>>()
    val lotteryGameCates = mutableListOf<MutableMap<String, Any?>>()

    /** The app config (ConfigOutput.Data) as JSON fields; tests may change entries. resServerHost is filled per request. */
    val config: MutableMap<String, Any?> = defaultConfig()

    // ---- users and sessions ----

    /** Creates a user; null when the account is taken. */
    fun register(account: String, password: String): User? {
        if (account.isBlank() || users.containsKey(account)) return null
        return User(users.size + 1, account, password).also { users[account] = it }
    }

    fun user(account: String): User? = users[account]

    fun userById(id: Int): User? = users.values.firstOrNull { it.id == id }

    /** Every registered user, in registration order. */
    fun users(): List<User> = users.values.toList()

    /** Starts a session for a matching account and password; returns its token, or null. */
    fun login(account: String, password: String): String? {
        val user = users[account]?.takeIf { it.password == password } ?: return null
        return newSession(user)
    }

    fun newSession(user: User): String = UUID.randomUUID().toString().replace("-", "").also { sessions[it] = user }

    fun logout(token: String) {
        sessions.remove(token)
    }

    fun userByToken(token: String): User? = sessions[token]

    /** Asks for a required update that points at the given store link (the app must then offer it). */
    fun requireUpdate(version: String, storeUrl: String) {
        update = AppUpdate(version = version, forceUpdate = true, storeUrl = storeUrl)
    }

    private fun defaultConfig(): MutableMap<String, Any?> = linkedMapOf(
        "platformName" to "VNSX",
        "lang" to "vi",
        "langList" to listOf("vi", "en", "zh"),
        "defaultSkin" to "day",
        "dateOfBirth" to "0",
        "currency" to "VND",
        "currencySign" to "₫",
        // the zone of the server's record times: this machine's, whose clock the records take
        "timezone" to java.util.TimeZone.getDefault().id,
        "bottomNavList" to listOf(
            bottomNav(1, "HOME", "Trang chủ", 1),
            bottomNav(2, "FUNDS", "Nạp tiền", 2),
            bottomNav(3, "DISCOVER", "Khám phá", 3),
            bottomNav(4, "LOTTERY", "Xổ số", 4),
            bottomNav(5, "MINE", "Của tôi", 5),
        ),
        "imageList" to emptyList<Any>(),
        "jsonVersions" to mapOf("oddsVersion" to "1", "thirdDictVersion" to "1"),
        "enableQuickRegister" to "0",
        "enableRegValidCode" to "0",
        "enableSmsValidCode" to "0",
        "enableValidPhone" to "0",
        "enableFullName" to "0",
        "enableInviteCode" to "0",
        "enableFundPwd" to "0",
        "enablePhone" to "0",
        "enableEmail" to "0",
        "enableFacebook" to "0",
        "enableQQ" to "0",
        "enableWechat" to "0",
        "enableWhatsApp" to "0",
        "enableZalo" to "0",
        "enableTelegram" to "0",
        "enableYuEBao" to "1",
        "thirdOpen" to "1",
        "thirdTransferOpen" to "1",
        "smsResendButtonLockTime" to "60",
        "favoriteMaxLimit" to 30,
        "customerServiceUrl" to "",
        "customerServiceUrl2" to "",
        "mobileAppDownUrl" to "",
        "mobileAppBackupDownUrl" to "",
    )

    /** The bottom bar's entries (value to name), in this order. */
    fun bottomBar(vararg entries: Pair<String, String>) {
        config["bottomNavList"] = entries.mapIndexed { i, (value, name) -> bottomNav(i + 1, value, name, i + 1) }
    }

    private fun bottomNav(id: Int, value: String, name: String, sort: Int) = mapOf(
        "id" to id, "value" to value, "entranceName" to name, "historyStatus" to 0, "gameId" to null,
        "firmType" to null, "firmCode" to null, "url" to null, "sort" to sort, "status" to 1,
    )
}
