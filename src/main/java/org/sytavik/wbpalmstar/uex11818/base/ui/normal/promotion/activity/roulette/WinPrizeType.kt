package org.sytavik.wbpalmstar.uex11818.base.ui.normal.promotion.activity.roulette

/** What the roulette's win dialog announces: a prize just drawn, or the reward reaching its goal. */
enum class WinPrizeType {
    PRIZE,
    REACHED_GOAL
}
