/*
 * Sets up the app at process start from a single onCreate override. It first sets online-resource
 * and theme settings, then runs the base application startup, then fills in the home menu, colors,
 * category fragment and push settings. AppsFlyer starts only when a developer code is available.
 * Every value is written into shared objects (OnlineResourceManager, ThemeManager, GameMenuConfig,
 * AppConfig) rather than returned.
 */
package org.sytavik.wbpalmstar.uex11818.app

import android.util.Log

import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.fuzh.vnsx3.vnsxv3.R

import app.appearance.AppConfig
import app.appearance.ThemeManager
import app.home2.HomeCategoryFragment2
import app.home3.AppInitializer
import app.home3.BaseApplication
import app.home3.GameMenuConfig
import app.push.ShapeStyler

import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.model.data.AppearanceStyle
import org.sytavik.wbpalmstar.uex11818.base.ui.common.component.floating_button.FloatingButtonHelper

class MyApplication : BaseApplication() {

    override fun onCreate() {
        // These values and the ThemeManager setup run before super.onCreate(), so they are already
        // in place when BaseApplication's own onCreate runs.
        OnlineResourceManager.THEME = "vn_origin_e"
        OnlineResourceManager.CHANNEL_NAME = "vnsxv3"
        OnlineResourceManager.COUNTRY_THEME = "vi"
        ThemeManager.initialize(
            context = this,
            resourceId = "",
            subBaseUrl = "",
            devCode = "",
            rptUrl = "",
            dataStatisticsEnabled = false,
            webchatEnabled = false,
            hlsEnabled = false,
            onlineResourceChannel = "vi",
            onlineResourceTheme = "vi",
            appName = "vnsxv3",
            defaultAppearanceStyle = AppearanceStyle.fromName("day")
        )
        super.onCreate()
        AppConfig.setFloatingButtonHelper(FloatingButtonHelper)


        // home menu config
        GameMenuConfig.enabled = false
        GameMenuConfig.pageColumnCount = 28
        GameMenuConfig.pageRowCount = 0
        GameMenuConfig.gridWidth = R.drawable.banner_day_background
        GameMenuConfig.gridHeight = R.drawable.icon_horn
        GameMenuConfig.tabBarHeight = R.drawable.skin_nav_home_day_selected
        GameMenuConfig.tabBarItemHeight = R.drawable.skin_nav_mine_day_selected
        GameMenuConfig.listItemHeight = R.drawable.skin_nav_home_day_unselected
        GameMenuConfig.listItemSpacing = R.drawable.skin_nav_mine_day_unselected
        GameMenuConfig.iconSize = R.drawable.skin_nav_fund_day_unselected
        GameMenuConfig.iconPadding = R.drawable.skin_nav_chat_day_unselected
        GameMenuConfig.gridSpacing = R.drawable.skin_nav_sp_olympic
        GameMenuConfig.selectedTextSize = R.drawable.icon_game_cate_sport_w
        GameMenuConfig.unselectedTextSize = R.drawable.icon_game_cate_sport

        // Each custom home menu entry takes an icon drawable, a display title and a link URL.
        GameMenuConfig.firstMenuItem = GameMenuConfig.CustomHomeCategoryData(
            R.drawable.icon_game_cate_sp_live,
            title = "LIVE",
            linkUrl = "https://live.example"
        )

        GameMenuConfig.secondMenuItem = GameMenuConfig.CustomHomeCategoryData(
            R.drawable.icon_game_cate_sp_prediction,
            title = "Dự Đoán",
            linkUrl = "https://prediction.example"
        )

        GameMenuConfig.thirdMenuItem = GameMenuConfig.CustomHomeCategoryData(
            R.drawable.icon_game_cate_tg,
            title = "Giftcode",
            linkUrl = "https://t.me/+EXAMPLE_INVITE"
        )

        // Colors are hex strings. "#00000000" uses the #AARRGGBB form with alpha 00, so the title
        // bar color is fully transparent, which matches the transparent title bar background set
        // below.
        AppConfig.setTabBarColor("#D9F5DF")
        AppConfig.setTitleBarColor("#00000000")
        AppConfig.setBodyColor("#FCFCFC")
        AppConfig.setTitleBarBackground("background_transparent")
        AppConfig.setTextColor("#FFFFFF")

        // Passes the Class object, not an instance, as the home category container fragment.
        AppInitializer.setCategoryContainerFragmentClass(HomeCategoryFragment2::class.java)

        // AppsFlyer is set up only when the developer code is non-empty, and init must come before
        // start. The ConversionListener passed in ignores every callback.
        if(ThemeManager.getDevCode().isNotEmpty()) {
            val conversionListener: AppsFlyerConversionListener = ConversionListener()
            AppsFlyerLib.getInstance().init(ThemeManager.getDevCode(), conversionListener, this)

            AppsFlyerLib.getInstance().start(this)
            Log.v("AppsFlyer", "appsflyerDevCode => ${ThemeManager.getDevCode()}")
        }


        // The receiver class is registered before push is turned on, so a receiver is already set
        // when the flag becomes true.
        AppConfig.setPushReceiverClass(ShapeStyler::class.java)
        AppConfig.setPushEnabled(true)
    }
}
