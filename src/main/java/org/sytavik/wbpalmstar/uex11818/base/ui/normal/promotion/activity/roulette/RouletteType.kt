/*
 * The two ways a roulette can be shown: a dialog or a detail activity.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.normal.promotion.activity.roulette

enum class RouletteType {
    DIALOG,
    DETAIL_ACTIVITY
}
