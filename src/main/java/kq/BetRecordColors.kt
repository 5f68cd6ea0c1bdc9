package kq

import android.graphics.Color
import app.appearance.ThemeManager
import fx.ResourceUtils
import org.sytavik.wbpalmstar.uex11818.base.data.manager.SystemSettingsManager

/** The colours of the bet record cards (the skin's primary colour for the order number). */

private fun named(name: String, fallback: String): Int =
    ResourceUtils.getColorByName(ThemeManager.context, name) ?: Color.parseColor(fallback)

fun cardBackgroundColor(): Int = named("bet_record_card_bg", "#FFFFFF")
fun titleTextColor(): Int = named("bet_record_title", "#29324D")
fun primaryColor(): Int = named("skinPrimary${SystemSettingsManager.getSkinStyle()}", "#3A81E5")
fun labelTextColor(): Int = named("bet_record_label", "#8E95A8")
fun valueTextColor(): Int = named("bet_record_value", "#29324D")
fun dividerColor(): Int = named("bet_record_divider", "#EBEBEB")
fun orderIdBackgroundColor(): Int = named("bet_record_order_bg", "#F2F4F8")
fun orderIdTextColor(): Int = named("bet_record_order_text", "#5D6477")
fun footerTextColor(): Int = named("bet_record_footer", "#8E95A8")

/** Colour names (looked up by the card): the currency sign, a win or loss, a zero amount. */
fun currencyColorName(): String = "bet_record_currency"
fun amountColorName(positive: Boolean): String = if (positive) "bet_record_win" else "bet_record_lose"
fun zeroAmountColorName(): String = "bet_record_zero"
