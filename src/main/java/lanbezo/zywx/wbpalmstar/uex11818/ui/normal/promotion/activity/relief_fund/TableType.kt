package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.promotion.activity.relief_fund

/**
 * Any when over this type must cover both PERCENTAGE and FIXED.
 */
enum class TableType {
    PERCENTAGE, FIXED
}
