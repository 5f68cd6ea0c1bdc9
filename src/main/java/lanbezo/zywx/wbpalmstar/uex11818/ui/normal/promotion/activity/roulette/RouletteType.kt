package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.promotion.activity.roulette

/**
 * Roulette presentation mode; this activity tracks dialog mode through isDialog instead.
 */
enum class RouletteType {
    DIALOG,
    DETAIL_ACTIVITY
}
