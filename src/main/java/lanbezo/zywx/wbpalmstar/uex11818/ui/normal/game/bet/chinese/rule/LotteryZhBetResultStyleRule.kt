/*
 * Maps lottery draw results, given as strings, to the color and drawable values a bet-result view
 * shows for each game type. Numeric results are parsed and matched either against fixed number
 * groups or one entry per number. Text results such as "大" or "单" pick a color that can depend on
 * the skin style read from SystemSettingsManager. The class holds no state, so its methods can be
 * called in any order. The skin style is read again on every call, so a skin change shows on the
 * next lookup.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.game.bet.chinese.rule

import android.content.Context

import org.sytavik.wbpalmstar.uex11818.base.data.manager.SystemSettingsManager

import wm.BetResultColors
import wm.BetResultResources

import yj.ColorResolver

class LotteryZhBetResultStyleRule {
    /**
     * Text color of an xy28 result number; without [isSpecial] every number uses the default color.
     */
    fun parseBetResultTextColorToXY28(data: String, isSpecial: Boolean = false): Int {
        // toInt throws NumberFormatException for empty or non-numeric text. The three groups leave
        // 0, 13, 14, 27 and anything outside 0 to 27 to the else branch. For example, "16" with
        // isSpecial gives blue text, while "13" gives the other-ball color.
        return when (data.toInt()) {
            1, 4, 7, 10, 16, 19, 22, 25 -> {
                if (isSpecial) BetResultColors.ball_blue_text else BetResultColors.bet_result_default_text
            }

            2, 5, 8, 11, 17, 20, 23, 26 -> {
                if (isSpecial) BetResultColors.ball_green_text else BetResultColors.bet_result_default_text
            }

            3, 6, 9, 12, 15, 18, 21, 24 -> {
                if (isSpecial) BetResultColors.ball_red_text else BetResultColors.bet_result_default_text
            }

            else -> {
                if (isSpecial) BetResultColors.ball_other_text else BetResultColors.bet_result_default_text
            }
        }
    }

    /**
     * Uses the same three number groups as parseBetResultTextColorToXY28, so the drawable and text
     * color match only while both lists are edited together. Without isSpecial, every number gets
     * the xy28 normal drawable.
     */
    fun parseBetResultToXY28(
        data: String, isSpecial: Boolean = false
    ): Int {
        return when (data.toInt()) {
            1, 4, 7, 10, 16, 19, 22, 25 -> {
                if (isSpecial) BetResultResources.ic_lhc_blue else BetResultResources.ic_xy28_normal
            }

            2, 5, 8, 11, 17, 20, 23, 26 -> {
                if (isSpecial) BetResultResources.ic_lhc_green else BetResultResources.ic_xy28_normal
            }

            3, 6, 9, 12, 15, 18, 21, 24 -> {
                if (isSpecial) BetResultResources.ic_lhc_red else BetResultResources.ic_xy28_normal
            }

            else -> {
                if (isSpecial) BetResultResources.ic_xy28_other else BetResultResources.ic_xy28_normal
            }
        }
    }

    /**
     * Background of an ssc result item, depending on whether it is selected.
     */
    fun parseBetResultToSSC(isSelected: Boolean): Int {
        return if (isSelected) BetResultResources.shape_corner5dp_selected
        else BetResultResources.shape_corner5dp_default
    }

    /**
     * Only special results get a distinct color; any other text, even when special, falls to the
     * default color. For "大", the color is looked up by name from the skin style, so skin "Orange"
     * becomes skinNumber_orange. Lowercasing also lets the "orange" check for "小" match regardless
     * of case.
     */
    fun parseBetResultToBigOrSmall(context: Context, data: String, isSpecial: Boolean): Int {
        return if (isSpecial && data == "大") {
            val skinStyle = SystemSettingsManager.getSkinStyle().lowercase()
            ColorResolver.getResourceId(context, "color", "skinNumber_$skinStyle")
        } else if (isSpecial && data == "小") {
            val skinStyle = SystemSettingsManager.getSkinStyle().lowercase()
            if (skinStyle == "orange") BetResultColors.orange_skin_secondary_text else BetResultColors.bet_result_small_text
        } else if (isSpecial && data == "和") {
            BetResultColors.bet_result_neutral_text
        } else {
            BetResultColors.bet_result_default_text
        }
    }

    /**
     * Mirrors parseBetResultToBigOrSmall, with "单" in place of "大" and "双" in place of "小".
     * Outside the orange skin it uses the even color instead of the small color.
     */
    fun parseBetResultToOddOrEven(context: Context, data: String, isSpecial: Boolean): Int {
        return when {
            isSpecial && data == "单" -> {
                val skinStyle = SystemSettingsManager.getSkinStyle().lowercase()
                ColorResolver.getResourceId(context, "color", "skinNumber_$skinStyle")
            }

            isSpecial && data == "双" -> {
                val skinStyle = SystemSettingsManager.getSkinStyle().lowercase()
                if (skinStyle == "orange") {
                    BetResultColors.orange_skin_secondary_text
                } else {
                    BetResultColors.bet_result_even_text
                }
            }

            isSpecial && data == "和" -> {
                BetResultColors.bet_result_neutral_text
            }

            else -> {
                BetResultColors.bet_result_default_text
            }
        }
    }

    /**
     * Colors a result cell by its column. Position 3 always gets the skin's skinBetResultText_
     * color, position 4 handles "大"/"小", position 5 handles "单"/"双", and every other position
     * returns 0. Unlike the isSpecial methods, unrecognised text in positions 4 and 5 gets the
     * neutral color rather than the default.
     */
    fun parseBetResultContentColorToCK3(context: Context, data: String, position: Int): Int {
        return when (position) {
            3 -> {
                val skinStyle = SystemSettingsManager.getSkinStyle().lowercase()
                ColorResolver.getResourceId(context, "color", "skinBetResultText_$skinStyle")
            }

            4 -> {
                if (data == "大") {
                    val skinStyle = SystemSettingsManager.getSkinStyle().lowercase()
                    ColorResolver.getResourceId(context, "color", "skinBetResultText_$skinStyle")
                } else if (data == "小") {
                    val skinStyle = SystemSettingsManager.getSkinStyle().lowercase()
                    if (skinStyle == "orange") {
                        BetResultColors.orange_skin_secondary_text
                    } else {
                        BetResultColors.bet_result_small_text
                    }
                } else {
                    BetResultColors.bet_result_neutral_text
                }
            }

            5 -> {
                if (data == "单") {
                    val skinStyle = SystemSettingsManager.getSkinStyle().lowercase()
                    ColorResolver.getResourceId(context, "color", "skinBetResultText_$skinStyle")
                } else if (data == "双") {
                    val skinStyle = SystemSettingsManager.getSkinStyle().lowercase()
                    if (skinStyle == "orange") BetResultColors.orange_skin_secondary_text else BetResultColors.bet_result_even_text
                } else BetResultColors.bet_result_neutral_text

            }

            else -> {
                0
            }
        }
    }

    /**
     * Uses toIntOrNull, so empty or non-numeric text returns 0 here instead of throwing. Only 1
     * through 6 map to a drawable: "4" gives ic_ck3_gold4, while "7" gives 0.
     */
    fun parseBetResultToCK3(data: String): Int {
        return when (data.toIntOrNull()) {
            1 -> {
                BetResultResources.ic_ck3_gold1
            }

            2 -> {
                BetResultResources.ic_ck3_gold2
            }

            3 -> {
                BetResultResources.ic_ck3_gold3
            }

            4 -> {
                BetResultResources.ic_ck3_gold4
            }

            5 -> {
                BetResultResources.ic_ck3_gold5
            }

            6 -> {
                BetResultResources.ic_ck3_gold6
            }

            else -> {
                0
            }
        }
    }

    /**
     * There is no separate "other" group as in xy28. Every number not in the red or blue list,
     * including 0 and values above 49, gets green; for example, "3" is green and "49" is blue.
     * Without isSpecial, the normal variant of the same color is used, and non-numeric text makes
     * toInt throw.
     */
    fun parseBetResultToLHC(
        data: String, isSpecial: Boolean = false
    ): Int {

        return when (data.toInt()) {
            1, 2, 7, 8, 12, 13, 18, 19, 23, 24, 29, 30, 34, 35, 40, 45, 46 -> {
                if (isSpecial) BetResultResources.ic_lhc_red else BetResultResources.ic_lhc_red_normal
            }

            5, 6, 11, 16, 17, 21, 22, 27, 28, 32, 33, 38, 39, 43, 44, 49 -> {
                if (isSpecial) BetResultResources.ic_lhc_blue else BetResultResources.ic_lhc_blue_normal
            }

            else -> {
                if (isSpecial) BetResultResources.ic_lhc_green else BetResultResources.ic_lhc_green_normal
            }
        }
    }

    /**
     * Shares the red and blue lists of parseBetResultToLHC, so both must change together; the
     * green text color covers every remaining number.
     */
    fun parseBetResultTextColorToLHC(
        data: String, isSpecial: Boolean = false
    ): Int {
        return when (data.toInt()) {
            1, 2, 7, 8, 12, 13, 18, 19, 23, 24, 29, 30, 34, 35, 40, 45, 46 -> {
                if (isSpecial) BetResultColors.ball_red_text else BetResultColors.bet_result_default_text
            }

            5, 6, 11, 16, 17, 21, 22, 27, 28, 32, 33, 38, 39, 43, 44, 49 -> {
                if (isSpecial) BetResultColors.ball_blue_text else BetResultColors.bet_result_default_text
            }

            else -> {
                if (isSpecial) BetResultColors.ball_green_text else BetResultColors.bet_result_default_text
            }
        }
    }

    /**
     * Returns the same two backgrounds as parseBetResultToSSC.
     */
    fun parseBetResultToPL3(
        isSelected: Boolean
    ): Int {
        return if (isSelected) BetResultResources.shape_corner5dp_selected else BetResultResources.shape_corner5dp_default
    }

    /**
     * Maps each number from 1 to 10 to its own drawable, and any other number such as "0" or "11"
     * returns 0. Non-numeric text makes toInt throw, unlike parseBetResultToCK3.
     */
    fun parseBetResultToPk10Bg(data: String): Int {

        return when (data.toInt()) {
            1 -> {
                BetResultResources.ic_pk10_1
            }

            2 -> {
                BetResultResources.ic_pk10_2
            }

            3 -> {
                BetResultResources.ic_pk10_3
            }

            4 -> {
                BetResultResources.ic_pk10_4
            }

            5 -> {
                BetResultResources.ic_pk10_5
            }

            6 -> {
                BetResultResources.ic_pk10_6
            }

            7 -> {
                BetResultResources.ic_pk10_7
            }

            8 -> {
                BetResultResources.ic_pk10_8
            }

            9 -> {
                BetResultResources.ic_pk10_9
            }

            10 -> {
                BetResultResources.ic_pk10_10

            }

            else -> {
                0
            }
        }
    }
}
