/*
 * Supplies the Yuebao detail screen's sizes, font weights, icons and colours, chosen per skin.
 * Most getters check isPhTheme() on each call, so the values follow the current skin and nothing
 * is cached. Sizes go through dp(). The colour getters mostly forward to app.ui.theme with the
 * given Context. The icon helpers load a drawable by a base name that has been through
 * addAppearanceSuffix.
 */
package yuebao

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import app.ui.theme.isPhTheme
import fx.ResourceUtils
import or.dp
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addAppearanceSuffix
import app.ui.theme.applyArrowIcon as themeArrowIcon

/*
 * Sizes and colours of the Yuebao detail screen (balance card, date range row, history tabs and
 * list), for the "ph" skin and the others; the colours come from app.ui.theme's skin rules.
 */

fun getCardTopMargin(): Int = if (isPhTheme()) 12.dp() else 8.dp()
fun getMoneyLabelTextSize(): Float = (if (isPhTheme()) 14 else 12).dp()
/**
 * Numeric font weights: 590 for the money on the ph skin and 600 elsewhere; the date text uses 510
 * and 400 in the same way.
 */
fun getMoneyFontWeight(): Int = if (isPhTheme()) 590 else 600
fun getInfoContainerTopMargin(): Int = if (isPhTheme()) 12.dp() else 8.dp()
fun getDateButtonHeight(): Int = if (isPhTheme()) 36.dp() else 32.dp()
fun getStartDateMarginStart(): Int = 12.dp()
fun getEndDateMarginStart(): Int = 4.dp()
fun getDateTextMarginStart(): Int = 6.dp()
fun getDateFontWeight(): Int = if (isPhTheme()) 510 else 400
fun getArrowMarginStart(): Int = 4.dp()
fun getArrowMarginEnd(): Int = 8.dp()
fun getSeparatorMarginStart(): Int = 4.dp()
fun getSeparatorFontWeight(): Int = 400
fun getSearchButtonHeight(): Int = if (isPhTheme()) 36.dp() else 32.dp()
fun getSearchButtonPadding(): Int = 12.dp()
/**
 * On the ph skin the top divider becomes an 8 dp band and the bottom divider is hidden; other
 * skins use a 1 dp top divider and show the bottom one.
 */
fun getTopDividerHeight(): Int = if (isPhTheme()) 8.dp() else 1.dp()
fun isBottomDividerVisible(): Boolean = !isPhTheme()
/**
 * Same radius as getCornerRadius. On ph, 18 dp is half the 36 dp date button height, so the
 * button's ends are fully round; other skins use 4 dp.
 */
fun getDateButtonCornerRadius(): Float = (if (isPhTheme()) 18 else 4).dp()
fun getCornerRadius(): Float = (if (isPhTheme()) 18 else 4).dp()
fun getListTopPadding(): Int = 8.dp()
fun getSelectedTabFontWeight(): Int = if (isPhTheme()) 590 else 600
fun getTabPadding(): Int = 24.dp()
fun getTabHeight(): Int = 38.dp()

/** The info row under the balance card. */
fun View.applyInfoContainerStyle() {
    // Only the horizontal padding is set (16 dp each side); any top or bottom padding on the view
    // is replaced with 0.
    setPadding(16.dp(), 0, 16.dp(), 0)
}

fun ImageView.applyBalanceIconStyle() {
    // The base name goes through addAppearanceSuffix before ResourceUtils looks the image up by
    // name.
    ResourceUtils.setImageByName(this, "ic_yuebao_balance".addAppearanceSuffix())
}

fun ImageView.applyCalendarIconStyle() {
    ResourceUtils.setImageByName(this, "ic_yuebao_calendar".addAppearanceSuffix())
}

/**
 * Forwards to the theme's applyArrowIcon. That function is imported under another name, so this
 * extension does not call itself.
 */
fun ImageView.applyArrowIcon() = themeArrowIcon()

/**
 * Each of these passes this Context to the app.ui.theme function of the same name.
 */
fun Context.getSkinBackgroundColor(): Int = app.ui.theme.getSkinBackgroundColor(this)
fun Context.getBlueCardBackground(): Int = app.ui.theme.getBlueCardBackground(this)
fun Context.getTitleTextColor(): Int = app.ui.theme.getTitleTextColor(this)
fun Context.getSkinDesignTextColor(): Int = app.ui.theme.getSkinDesignTextColor(this)
fun Context.getDividerColor(): Int = app.ui.theme.getDividerColor(this)
fun Context.getTextColorDefault(): Int = app.ui.theme.getTextColorDefault(this)
fun Context.getPrimaryTextOrDefault(): Int = app.ui.theme.getPrimaryTextOrDefault(this)
fun Context.getButtonTextColor(): Int = app.ui.theme.getButtonTextColor(this)
fun Context.getAccentBlueColor(): Int = app.ui.theme.getAccentBlueColor(this)
fun Context.getLightDividerColor(): Int = app.ui.theme.getLightDividerColor(this)
fun Context.getPrimaryTextColor(): Int = app.ui.theme.getPrimaryTextColor(this)
fun Context.getHintTextColor(): Int = app.ui.theme.getHintTextColor(this)
/**
 * Nullable, unlike the colour getters: passes on whatever the theme returns when it has no
 * indicator.
 */
fun Context.getIndicatorDrawable(): Drawable? = app.ui.theme.getIndicatorDrawable(this)

/** The balance label on the card. */
fun Context.getMoneyLabelTextColor(): Int = if (isPhTheme()) getPrimaryTextColor() else Color.WHITE

/** The divider under the tabs. */
fun Context.getGrayDividerColor(): Int = app.ui.theme.getSupportDividerColor(this)

/** The pull-to-refresh header's accent (text and arrow). */
fun Context.getScaledFloatLarge(): Int = getHintTextColor()

/** The load-more footer's accent. */
fun Context.getLocalizedSupportColor(): Int = getHintTextColor()
