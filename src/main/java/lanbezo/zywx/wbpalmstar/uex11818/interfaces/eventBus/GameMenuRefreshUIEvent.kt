package lanbezo.zywx.wbpalmstar.uex11818.interfaces.eventBus

/**
 * Each event sets only one field; the other stays null.
 */
class GameMenuRefreshUIEvent constructor(
        /**
         * * 描述: [todayWinMoney] 今日結清額度
         */
        val todayWinMoney: String? = null,
        /**
         * * 描述: [unsettleMoney] 總額度
         */
        val unsettleMoney: String? = null,
)
