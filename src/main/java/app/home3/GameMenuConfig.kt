/*
 * Answers the home game menu's layout questions from a UiConfigData held in uiConfig, falling back
 * to fixed defaults whenever uiConfig or any nested field on the path is null. The three
 * category-keyed methods match a category string against lowercased GameMenu names and pass the
 * call to a per-category getter, so each category's default lives in its getter and unknown
 * categories get the else value. The getters read uiConfig on every call, so assigning it changes
 * later answers at once. The remaining mutable fields are settings that callers read and write
 * directly.
 */
package app.home3

import androidx.annotation.DrawableRes
import app.common.DeviceUtils
import app.game.GameMenuProvider
import java.util.Locale
import org.sytavik.wbpalmstar.uex11818.base.model.data.common.UiConfigData
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity.HomeFirstLevelMenuCategory.GameMenu

object GameMenuConfig : GameMenuProvider {

    var uiConfig: UiConfigData? = null
    var menuColumnCount: Int? = null
    var pageColumnCount: Int = 0
    var pageRowCount: Int? = null
    var gridWidth: Int? = null
    var gridHeight: Int? = null
    var gridSpacing: Int? = null
    var gridPadding: Int? = null
    var gridMargin: Int? = null
    var selectedTextSize: Int? = null
    var unselectedTextSize: Int? = null
    /**
     * Describes a custom home menu entry; selectedResId defaults to 0, Android's null resource id.
     */
    data class CustomHomeCategoryData(
        @DrawableRes val idleResId: Int,
        @DrawableRes val selectedResId: Int = 0,
        val title: String,
        val linkUrl: String? = null,
    )

    override fun dzNumbersOfScreen(): Int {
        return uiConfig?.games?.dz?.numbersOfScreen ?: 2
    }

    override fun liveNumbersOfScreen(): Int {
        return uiConfig?.games?.live?.numbersOfScreen ?: 1
    }

    override fun dzRebateAlignment(): String {
        return uiConfig?.games?.dz?.rebate?.alignment ?: ""
    }

    //TODO 优化此逻辑
    override fun rebateAlignment(category: String?): String {
        // Matching is exact and case-sensitive: "dz" reaches dzRebateAlignment, while "DZ", null
        // or an unknown name fall to else and get an empty string. Kotlin's lowercase() with no
        // argument already uses the invariant locale, so the branches with and without Locale.ROOT
        // compare alike.
        return when (category) {
            GameMenu.SP.name.lowercase() -> {
                return spRebateAlignment()
            }

            GameMenu.LIVE.name.lowercase() -> {
                return liveRebateAlignment()
            }

            GameMenu.DZ.name.lowercase() -> {
                return dzRebateAlignment()
            }

            GameMenu.DJ.name.lowercase(Locale.ROOT) -> {
                return djRebateAlignment()
            }

            GameMenu.BY.name.lowercase(Locale.ROOT) -> {
                return byRebateAlignment()
            }

            GameMenu.QP.name.lowercase(Locale.ROOT) -> {
                //棋牌
                return qpRebateAlignment()
            }

            GameMenu.ESPORT.name.lowercase(Locale.ROOT) -> {
                return esportRebateAlignment()
            }

            else -> {
                return ""
            }
        }
    }

    //TODO 优化此逻辑
    override fun rebateTitleColor(category: String?): String {
        // Same dispatch as rebateAlignment; a known category with no titleColor also yields an
        // empty string, the same as an unknown category.
        return when (category) {
            GameMenu.SP.name.lowercase() -> {
                //体育
                return spRebateTitleColor()
            }

            GameMenu.LIVE.name.lowercase() -> {
                return liveRebateTitleColor()
            }

            GameMenu.DZ.name.lowercase() -> {
                //电子
                return dzRebateTitleColor()
            }

            GameMenu.DJ.name.lowercase(Locale.ROOT) -> {
                return djRebateTitleColor()
            }

            GameMenu.BY.name.lowercase(Locale.ROOT) -> {
                return byRebateTitleColor()
            }

            GameMenu.QP.name.lowercase(Locale.ROOT) -> {
                //棋牌
                return qpRebateTitleColor()
            }

            GameMenu.ESPORT.name.lowercase(Locale.ROOT) -> {
                return esportRebateTitleColor()
            }

            else -> {
                return ""
            }
        }
    }

    override fun numbersOfScreen(category: String?): Int {
        // Defaults when uiConfig lacks the value: sp and dz give 2; live, dj, by, qp and esport
        // give 1; any other string or null gives 3. With uiConfig unset, "sp" returns 2 and
        // "slots" returns 3.
        return when (category) {
            GameMenu.SP.name.lowercase() -> {
                return spNumbersOfScreen()
            }

            GameMenu.LIVE.name.lowercase() -> {
                return liveNumbersOfScreen()
            }

            GameMenu.DZ.name.lowercase() -> {
                return dzNumbersOfScreen()
            }

            GameMenu.DJ.name.lowercase(Locale.ROOT) -> {
                return djNumbersOfScreen()
            }

            GameMenu.BY.name.lowercase(Locale.ROOT) -> {
                return byNumbersOfScreen()
            }

            GameMenu.QP.name.lowercase(Locale.ROOT) -> {
                //棋牌
                return qpNumbersOfScreen()
            }

            GameMenu.ESPORT.name.lowercase(Locale.ROOT) -> {
                return esportNumbersOfScreen()
            }

            else -> {
                return 3
            }
        }
    }

    override fun mainColor(): String {
        // Reads uiConfig on every call, so unlike normalColor and highlightColor it follows later
        // assignments.
        return uiConfig?.mainColor ?: "#FFFFFF"
    }
    override fun listBackgroundColor(): String {
        return uiConfig?.listBackground?.monoColor ?: "#FFFFFF"
    }

    var enabled: Boolean =true
    /**
     * Holds a dimension resource id, not a pixel size.
     */
    var tabBarHeight: Int = R.dimen.home_tab_bar_height
    /**
     * Evaluated once during object initialization, while uiConfig is still null, so this and
     * highlightColor start as #979797 and do not track later uiConfig assignments.
     */
    var normalColor: String = uiConfig?.mainColor ?: "#979797"
    var tabBarItemHeight: Int = R.dimen.home_tab_bar_item_height
    var highlightColor: String = uiConfig?.mainColor ?: "#979797"
    /**
     * Copies the resource ids held at initialization; assigning tabBarHeight or tabBarItemHeight
     * later leaves these two unchanged.
     */
    var listItemHeight: Int = tabBarHeight
    var listItemSpacing: Int = tabBarItemHeight
    var iconSize: Int = R.dimen.home_icon_size
    var iconPadding: Int = R.dimen.home_icon_padding
    // tablets use their own resources
    var categoryItemHeight: Int = if (DeviceUtils.isTablet()) R.dimen.home_category_item_height_tablet else R.dimen.home_category_item_height
    var categoryItemWidth: Int = if (DeviceUtils.isTablet()) R.dimen.home_category_item_width_tablet else R.dimen.home_category_item_width
    var firstMenuItem: CustomHomeCategoryData? = null
    var secondMenuItem: CustomHomeCategoryData? = null
    var thirdMenuItem: CustomHomeCategoryData? = null

    //外部是否传递了配置
    fun hasUiConfig(): Boolean {
        // True for any assigned UiConfigData, even one whose fields are all null; in that case
        // every getter still returns its default.
        return uiConfig != null
    }

    //体育列数
    fun spNumbersOfScreen(): Int {
        return uiConfig?.games?.sp?.numbersOfScreen ?: 2
    }

    //电竞列数
    fun esportNumbersOfScreen(): Int {
        return uiConfig?.games?.esport?.numbersOfScreen ?: 1
    }

    //捕鱼列数
    fun byNumbersOfScreen(): Int {
        return uiConfig?.games?.by?.numbersOfScreen ?: 1
    }

    //棋牌列数
    fun qpNumbersOfScreen(): Int {
        return uiConfig?.games?.qp?.numbersOfScreen ?: 1
    }

    //电竞列数
    fun djNumbersOfScreen(): Int {
        return uiConfig?.games?.dj?.numbersOfScreen ?: 1
    }

    /**
     * Like dzRebateAlignment, this overrides GameMenuProvider; the other per-category alignment
     * getters are plain members reached through rebateAlignment.
     */
    override fun liveRebateAlignment(): String {
        return uiConfig?.games?.live?.rebate?.alignment ?: ""
    }

    fun esportRebateAlignment(): String {
        return uiConfig?.games?.esport?.rebate?.alignment ?: ""
    }

    fun byRebateAlignment(): String {
        return uiConfig?.games?.by?.rebate?.alignment ?: ""
    }

    fun qpRebateAlignment(): String {
        return uiConfig?.games?.qp?.rebate?.alignment ?: ""
    }

    fun djRebateAlignment(): String {
        return uiConfig?.games?.dj?.rebate?.alignment ?: ""
    }

    fun spRebateAlignment(): String {
        return uiConfig?.games?.sp?.rebate?.alignment ?: ""
    }

    fun liveRebateTitleColor(): String {
        return uiConfig?.games?.live?.rebate?.titleColor ?: ""
    }

    fun esportRebateTitleColor(): String {
        return uiConfig?.games?.esport?.rebate?.titleColor ?: ""
    }

    fun dzRebateTitleColor(): String {
        return uiConfig?.games?.dz?.rebate?.titleColor ?: ""
    }

    fun byRebateTitleColor(): String {
        return uiConfig?.games?.by?.rebate?.titleColor ?: ""
    }

    fun qpRebateTitleColor(): String {
        return uiConfig?.games?.qp?.rebate?.titleColor ?: ""
    }

    fun djRebateTitleColor(): String {
        return uiConfig?.games?.dj?.rebate?.titleColor ?: ""
    }

    /**
     * Every title color getter returns the configured string without checking its format, and an
     * empty string when it is absent.
     */
    fun spRebateTitleColor(): String {
        return uiConfig?.games?.sp?.rebate?.titleColor ?: ""
    }
}
