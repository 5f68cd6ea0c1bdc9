/*
 * Each of the three information types carries a page size of 5.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.normal.promotion.activity.roulette

enum class RouletteActivityInformationType (val pageSize: Int) {
    ACTIVITY_INFORMATION(5),
    REWARD(5),
    AWARD_RECORD(5) ;
}
