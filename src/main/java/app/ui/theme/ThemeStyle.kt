/*
 * Resolves theme-dependent colours, pixel sizes, plain numbers, drawables and view settings,
 * choosing between the "ph" skin and any other skin at each call. Every function asks
 * ThemeManager.currentTheme() itself, usually through isPhTheme(), and caches nothing. A result
 * therefore reflects the skin active at the moment of the call, and callers must query again after
 * a skin change. PH colours are looked up by resource name through ResourceUtils, after
 * addAppearanceSuffix or addSkinColorSuffix has extended the name, while many non-PH branches
 * return fixed colours parsed from hex strings. Sizes go through the private dp helper, which
 * scales by DensityUtils.getDensity().
 */
package app.ui.theme

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import app.appearance.ThemeManager
import display.DensityUtils
import math.MathUtils
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addAppearanceSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffixWithNoFilter
import org.sytavik.wbpalmstar.uex11818.base.model.data.AppearanceStyle
import res.AppDrawables
import fx.ResourceUtils

/**
 * UI 样式工具类
 *
 * 自动区分普通皮肤与 PH 主题并输出对应样式参数
 */

/**
 * 按当前屏幕密度把 dp 值换算成所需的数值类型；
 * 换算为 Int / Long 时，大于 0 且小于 1 的值按 1 处理
 */
private inline fun <reified T> dp(value: Number): T {
    // Density is read on every call, so values follow the current density; for example, at density
    // 2.0, dp<Int>(8) gives 16 px.
    val px = value.toFloat() * DensityUtils.getDensity()
    // T::class can be read only because the function is inline with a reified parameter; any T
    // other than Float, Double, Int or Long throws IllegalStateException at run time, not at
    // compile time.
    return when (T::class) {
        Float::class -> px as T
        Double::class -> px.toDouble() as T
        // The clamp keeps a small positive size from becoming 0: dp<Int>(0.3) at density 1.0 gives
        // px 0.3, which is raised to 1f before rounding. Zero and negative values are not clamped.
        Int::class -> MathUtils.roundToInt(if (px > 0f && px < 1f) 1f else px) as T
        Long::class -> MathUtils.roundToLong(if (px > 0f && px < 1f) 1f else px) as T
        else -> throw IllegalStateException("Type not supported")
    }
}

/**
 * 判断当前皮肤是否为 PH 主题
 */
fun isPhTheme(): Boolean = ThemeManager.currentTheme() == "ph"

/**
 * 主要文字颜色（普通主题/ph 主题区分）
 */

fun getPrimaryTextColor(context: Context): Int {
    val skin = ThemeManager.currentTheme()
    // A lookup that finds no resource by that name gives null, and the elvis turns it into 0, a
    // fully transparent colour, instead of failing.
    return if (skin == "ph") {
        ResourceUtils.getColorByName(context, "ph_primary_text".addAppearanceSuffix()) ?: 0
    } else {
        Color.parseColor("#373D4D")
    }
}

/**
 * 获取 PH 主题按钮文字颜色
 * @param context 上下文
 * @return 按钮文字颜色
 */
fun getButtonTextColor(context: Context): Int {
    return if (isPhTheme()) {
        ResourceUtils.getColorByName(context, "ph_button_text") ?: 0
    } else {
        Color.WHITE
    }
}

/**
 * 主要文字颜色
 */
fun getTitleTextColor(context: Context): Int {
    return if (ThemeManager.currentTheme() == "ph") {
        ResourceUtils.getColorByName(context, "ph_primary_text".addAppearanceSuffix())
            ?: 0
    } else {
        Color.parseColor("#373D4D")
    }
}

fun getSecondaryTextColor(context: Context): Int {
    val skin = ThemeManager.currentTheme()
    return if (skin == "ph") {
        ResourceUtils.getColorByName(context, "ph_secondary_text".addAppearanceSuffix()) ?: 0
    } else {
        Color.parseColor("#6E747B")
    }
}

/**
 * PH 主题背景色（默认普通）
 */
fun getSkinBackgroundColor(context: Context): Int {
    // In the PH skin this uses the same resource name as getSkinDesignColor and
    // getSkinDesignTextColor, so all three give the same colour there and differ only in their
    // non-PH value.
    val skin = ThemeManager.currentTheme()
    return if (skin == "ph") {
        ResourceUtils.getColorByName(context, "ph_theme_skin_design_2".addAppearanceSuffix().addSkinColorSuffix()) ?: 0
    } else {
        Color.parseColor("#F3F4F6")
    }
}

/**
 * PH 主题主色调（默认普通）
 */
fun getSkinDesignColor(context: Context): Int {
    val skin = ThemeManager.currentTheme()
    return if (skin == "ph") {
        ResourceUtils.getColorByName(context, "ph_theme_skin_design_2".addAppearanceSuffix().addSkinColorSuffix()) ?: 0
    } else {
        Color.WHITE
    }
}

/**
 * PH 主题主色调，非 PH 主题为白色（-1 即 #FFFFFFFF）
 */
fun getSkinDesignTextColor(context: Context): Int {
    return if (isPhTheme()) {
        ResourceUtils.getColorByName(
            context,
            "ph_theme_skin_design_2".addAppearanceSuffix().addSkinColorSuffix()
        ) ?: 0
    } else {
        -1
    }
}

/**
 * PH 主题蓝色卡片背景色，夜间模式下再追加皮肤颜色后缀
 *
 * @param context 上下文
 * @return 蓝色卡片背景颜色
 */
fun getBlueCardBackground(context: Context): Int {
    val tm = ThemeManager

    // The non-PH result -1 is the same ARGB int as Color.WHITE.
    return if (tm.currentTheme() == "ph") {

        val phSuffix = "ph_blue_card_bg".addAppearanceSuffix()
        // Only the night appearance appends the skin-colour suffix; any other AppearanceStyle uses
        // the appearance-suffixed name alone.
        val phColor = if (tm.appearanceStyle() == AppearanceStyle.NIGHT) phSuffix.addSkinColorSuffix() else phSuffix

        ResourceUtils.getColorByName(context, phColor) ?: 0

    } else {
        -1
    }
}

/**
 * 主题强调色
 */
fun getAccentBlueColor(context: Context): Int {
    return if (isPhTheme()) {
        ResourceUtils.getColorByName(
            context,
            "ph_theme_skin_design_3".addAppearanceSuffix().addSkinColorSuffix()
        ) ?: 0
    } else {
        // Unlike most non-PH branches here, this one also resolves a named resource, so it can
        // give 0 when the name does not resolve.
        ResourceUtils.getColorByName(context, "points_mall_primary_blue_color".addSkinColorSuffix()) ?: 0
    }
}

/**
 * 提示文字颜色，根据主题返回ph/非ph的值
 */
fun getHintTextColor(context: Context): Int {
    return if (isPhTheme()) {
        ResourceUtils.getColorByName(context, "ph_secondary_text".addAppearanceSuffix()) ?: 0
    } else {
        Color.parseColor("#373D4D")
    }
}

/**
 * 以下尺寸均为按当前屏幕密度换算后的像素值
 */
fun getAppSmallSpacing(): Int {
    // For example, at density 3.0 the PH skin gets 24 px and other skins get 12 px.
    return if (isPhTheme()) dp<Int>(8) else dp<Int>(4)
}

fun getHeaderSpacing(): Int {
    return if (isPhTheme()) dp<Int>(12) else dp<Int>(14)
}

fun getItemSpacing() : Int {
    return if (isPhTheme()) dp<Int>(22) else dp<Int>(20)
}

fun getSectionSpacing(): Int {
    return if (isPhTheme()) dp<Int>(44) else dp<Int>(38)
}

fun getMediumSpacing() : Int {
    return if(isPhTheme()) dp<Int>(12) else dp<Int>(4)
}

fun getLargeSpacing() :Int {
    return if(isPhTheme()) dp<Int>(44) else dp<Int>(38)
}

fun getSpacingLarge(): Int {
    return if(isPhTheme()) dp<Int>(8) else dp<Int>(4)
}

/**
 * getSpacingSmall, getSpacingTiny and getSpacingLarge return the same 8 dp / 4 dp pair but are
 * separate functions, so changing one leaves the others as they are.
 */
fun getSpacingSmall(): Int {
    return if (isPhTheme()) dp<Int>(8) else dp<Int>(4)
}

fun getSpacingTiny(): Int {
    return if (isPhTheme()) dp<Int>(8) else dp<Int>(4)
}

fun getCompactSpacing(): Int {
    return if (isPhTheme()) dp<Int>(11) else dp<Int>(12)
}

fun getIconSize(): Int {
    return if(isPhTheme()) dp<Int>(24) else dp<Int>(32)
}

fun getIconLarge(): Int {
    return if(isPhTheme()) dp<Int>(28) else dp<Int>(32)
}

fun getMediumDimension() : Int {
    return if (isPhTheme()) dp<Int>(12) else dp<Int>(6)
}

fun getRowHeight(): Int {
    return if (isPhTheme()) dp<Int>(49) else dp<Int>(60)
}

fun getPagePadding(): Int {
    return if (isPhTheme()) dp<Int>(16) else dp<Int>(19)
}

/**
 * PH 主题返回 0，其他主题返回 -1
 */
fun getSelectableFlag(): Int {
    return if (isPhTheme()) {
        0
    } else {
        -1
    }
}

fun getSmallDimension() : Int {
    return if (isPhTheme()) dp<Int>(8) else dp<Int>(12)
}

/**
 * 仅 PH 主题有该尺寸，其他主题为 0
 */
fun getOptionalDimension(): Int {
    return if (isPhTheme()) dp<Int>(12) else 0
}

fun getTinyDimension() : Int {
    return if (isPhTheme()) dp<Int>(2) else dp<Int>(5)
}

/**
 * 按密度缩放后的系数，截断为整数
 */
fun getScaledFactorInt() : Int {
    return if (isPhTheme()) {
        // Unlike dp<Int>, the Float path has no clamp, and toInt() truncates toward zero. At
        // density 1.0 the PH value 0.8 becomes 0. At density 2.75 it is 2.2 and becomes 2, while
        // the other skin's 0.6 is 1.65 and becomes 1.
        dp<Float>(0.8f).toInt()
    } else {
        dp<Float>(0.6f).toInt()
    }
}

/**
 * TabLayout 指示器背景：
 * 找不到对应的 drawable 时回退到透明背景
 */
fun getIndicatorDrawable(context: Context): Drawable? {
    val preferred = if (isPhTheme()) {
        "tab_indicator_18".addAppearanceSuffix().addSkinColorSuffix()
    } else {
        "bg_yuebao_indicator".addSkinColorSuffixWithNoFilter()
    }
    // If the skin-specific drawable is missing, this falls back to the resource named
    // "background_transparent"; the result is still null when that one is missing too.
    val res = ResourceUtils.getDrawable(context, preferred)
    if (res != null) return res
    return ResourceUtils.getDrawable(context, "background_transparent")
}

fun getScaledFloatSmall(): Float {
    // Float sizes keep fractions; at density 1.5 the PH value is 18.0f and the other 6.0f.
    return if (isPhTheme()) {
        dp<Float>(12)
    } else {
        dp<Float>(4)
    }
}

fun getScaledFloatMedium(): Float {
    return if (isPhTheme()) {
        dp<Float>(12)
    } else {
        dp<Float>(14)
    }
}

fun getScaledFloatTiny(): Float {
    return if (isPhTheme()) {
        dp<Float>(6)
    } else {
        dp<Float>(2)
    }
}

fun getScaledFloatLarge(): Float {
    return if (isPhTheme()) {
        dp<Float>(12)
    } else {
        dp<Float>(16)
    }
}

/**
 * Font weights (100..900): plain numbers, not scaled by density.
 */
fun getMediumFontWeight(): Int {
    return if (isPhTheme()) 510 else 500
}

fun getMaxAlphaLight(): Int {
    return if (isPhTheme()) 510 else 500
}

fun getWeightedLimit(): Int {
    return if (isPhTheme()) 400 else 500
}

fun getMaxWidth(): Int {
    return if (isPhTheme()) 510 else 600
}

fun getMaxHeight(): Int {
    return if (isPhTheme()) 590 else 600
}

fun ImageView.applyArrowIcon() {
    if (isPhTheme()) {
        // The PH icon is chosen by resource name at run time through ResourceUtils, while other
        // skins use a fixed resource id from AppDrawables.
        ResourceUtils.setImageByName(this, "ic_funding_detail_arrow".addAppearanceSuffix())
    } else {
        setImageResource(AppDrawables.ARROW_ICON)
    }
}

/**
 * PH 主题隐藏图标，其他主题显示图标
 */
fun ImageView.toggleHiddenIcon() {
    if (isPhTheme()) {
        // Both branches assign a visibility and an image, so calling this again after a skin
        // change replaces what the previous call set.
        visibility = View.GONE
        setImageResource(AppDrawables.HIDDEN_ICON)
    } else {
        visibility = View.VISIBLE
        setImageResource(AppDrawables.VISIBLE_ICON)
    }
}

/**
 * PH 主题显示日期图标，其他主题隐藏
 */
fun ImageView.applyDateIcon() {
    if (isPhTheme()) {
        // This is the reverse of toggleHiddenIcon: the view is visible only in the PH skin.
        visibility = View.VISIBLE
        ResourceUtils.setImageByName(this, "ic_funding_detail_date".addAppearanceSuffix())
    } else {
        visibility = View.GONE
        setImageResource(AppDrawables.HIDDEN_ICON)
    }
}

fun LinearLayout.centerLayoutContent() {
    // Gravity.CENTER centres children on both axes, while CENTER_VERTICAL centres them only
    // vertically.
    gravity = if (isPhTheme()) Gravity.CENTER else Gravity.CENTER_VERTICAL
}

/**
 * 大尺寸
 */
fun getLargeDimension(): Int {
    return if (isPhTheme()) {
        // For example, at density 2.0 this gives 716 px for PH and 698 px otherwise.
        dp<Int>(358)
    } else {
        dp<Int>(349)
    }
}

/**
 * getDividerColor and getLightDividerColor resolve the same PH resource and differ only in their
 * fixed non-PH grey.
 */
fun getDividerColor(context: Context): Int {
    return if (isPhTheme()) {
        ResourceUtils.getColorByName(context, "ph_all_item_divider".addAppearanceSuffix())
            ?: 0
    } else {
        Color.parseColor("#9A9A9A")
    }
}

fun getTextColorDefault(context: Context): Int {
    return if (isPhTheme()) {
        ResourceUtils.getColorByName(context, "ph_primary_text".addAppearanceSuffix())
            ?: 0
    } else {
        Color.parseColor("#373D4D")
    }
}

fun getLightDividerColor(context: Context): Int {
    return if (isPhTheme()) {
        ResourceUtils.getColorByName(context, "ph_all_item_divider".addAppearanceSuffix())
            ?: 0
    } else {
        Color.parseColor("#F1F1F1") // 硬编码灰色
    }
}

/**
 * The non-PH branch uses the same named resource as the non-PH branch of getAccentBlueColor, not a
 * fixed text colour.
 */
fun getPrimaryTextOrDefault(context: Context): Int {
    return if (isPhTheme()) {
        ResourceUtils.getColorByName(context, "ph_primary_text".addAppearanceSuffix()) ?: 0
    } else {
        ResourceUtils.getColorByName(context, "points_mall_primary_blue_color".addSkinColorSuffix())
            ?: 0

    }
}

fun getPrimaryTextFallback(context: Context): Int {
    return if (isPhTheme()) {
        // The elvis applies to the whole if expression, so a missing resource in either branch
        // gives 0.
        ResourceUtils.getColorByName(context, "ph_primary_text".addAppearanceSuffix())
    } else {
        ResourceUtils.getColorByName(context, "primary_text")
    } ?: 0
}

/**
 * This has the same lookups and the same 0 fallback as getPrimaryTextFallback, so it also returns
 * a non-null Int.
 */
fun getPrimaryTextFallbackOrNull(context: Context): Int {
    return if (isPhTheme()) {
        ResourceUtils.getColorByName(context, "ph_primary_text".addAppearanceSuffix())
    } else {
        ResourceUtils.getColorByName(context, "primary_text")
    } ?: 0

}

/**
 * 按皮肤取辅助文字颜色，未知皮肤返回 0
 */
fun getSupportTextColor(): Int {
    val tm = ThemeManager
    // Colours are read through ThemeManager.context, not a caller context. Only "ph", "cn" and
    // "vi" resolve a colour; any other skin gives 0.
    return when (tm.currentTheme()) {

        "ph" -> {
            ResourceUtils.getColorByName(tm.context, "ph_secondary_text".addAppearanceSuffix()) ?: 0
        }
        "cn", "vi" -> {
            ResourceUtils.getColorByName(tm.context, "support_text") ?: 0
        }
        else -> 0
    }
}

/**
 * It uses the same skins, resource names and ThemeManager.context as getSupportTextColor, and
 * takes no caller context either.
 */
fun getSupportTintColor(): Int {
    val tm = ThemeManager
    return when (tm.currentTheme()) {

        "ph" -> {
            ResourceUtils.getColorByName(tm.context, "ph_secondary_text".addAppearanceSuffix())
                ?: 0
        }
        "cn", "vi" -> {
            ResourceUtils.getColorByName(tm.context, "support_text") ?: 0
        }
        else -> 0
    }
}

/**
 * 仅 PH 主题有分割线颜色，其他主题为 0
 */
fun getSupportDividerColor(context: Context): Int {
    // The non-PH result 0 is a fully transparent colour int.
    return if (isPhTheme()) {
        ResourceUtils.getColorByName(context, "ph_all_item_divider".addAppearanceSuffix())
            ?: 0
    } else {
        0
    }
}
