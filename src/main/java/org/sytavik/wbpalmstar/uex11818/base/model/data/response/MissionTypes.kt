package org.sytavik.wbpalmstar.uex11818.base.model.data.response

/** What a fund quest counts: bets, deposits, or the first deposit of a fixed amount. */
enum class ConditionSubType(val code: String) {
    BET("BET"),
    RECHARGE("RECHARGE"),
    LIMIT_AMOUNT_FIRST_RECHARGE("LIMIT_AMOUNT_FIRST_RECHARGE");

    companion object {
        fun toEnum(code: String?): ConditionSubType? = entries.firstOrNull { it.code == code }
    }
}

/** The page a quest's "go" button opens. */
enum class RedirectType(val code: String) {
    RECHARGE("RECHARGE"),
    REGISTER("REGISTER"),
    WITHDRAW_EWALLET("WITHDRAW_EWALLET"),
    WITHDRAW_BANK("WITHDRAW_BANK"),
    WITHDRAW_CRYPTO("WITHDRAW_CRYPTO"),
    WITHDRAW_C2C("WITHDRAW_C2C"),
    PERSONAL_INFORMATION("PERSONAL_INFORMATION"),
    HOME("HOME");

    companion object {
        fun toEnum(code: String?): RedirectType? = entries.firstOrNull { it.code == code }
    }
}

enum class LimitedGameType { LOTTERY, THIRD }

/** A game a bet quest counts on: a lottery game (gameId) or a third-party firm. */
data class LimitedGame(
    val limitedGameType: LimitedGameType? = null,
    val gameId: Long? = null,
    val gameName: String? = null,
    val firmType: String? = null,
    val firmCode: String? = null,
    val gameCategory: String? = null,
)

/** A label chip of the mission centre ("ALL" and the quests' labels). */
data class TaskLabel(
    val questLabel: String,
    var isSelected: Boolean = false,
)
