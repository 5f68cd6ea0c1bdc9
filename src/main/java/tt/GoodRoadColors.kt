package tt

import android.graphics.Color
import app.appearance.ThemeManager
import fx.ResourceUtils
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addAppearanceSuffix

/**
 * The casino lobby's colours, by appearance (day, or the "_night" colours): the good-road area's
 * gradient and texts, and its filter chips.
 */
object GoodRoadColors {
    fun gradientColors(): IntArray = intArrayOf(color("casino_lobby_good_road_start"), color("casino_lobby_good_road_end"))

    fun textColor(): Int = color("casino_lobby_good_road_text")

    fun normalFillColor(): Int = color("casino_lobby_chip_fill")

    fun selectedFillColor(): Int = color("casino_lobby_chip_fill_selected")

    fun strokeColor(): Int = color("casino_lobby_chip_stroke")

    fun normalTextColor(): Int = color("casino_lobby_chip_text")

    fun selectedTextColor(): Int = color("casino_lobby_chip_text_selected")
}

/** A lobby category's title colour when it is not the current one. */
fun normalColor(): Int = color("casino_lobby_category_text")

/** The current lobby category's title colour. */
fun selectedColor(): Int = color("casino_lobby_category_text_selected")

private fun color(name: String): Int =
    ResourceUtils.getColorByName(ThemeManager.context, addAppearanceSuffix(name)) ?: Color.GRAY
