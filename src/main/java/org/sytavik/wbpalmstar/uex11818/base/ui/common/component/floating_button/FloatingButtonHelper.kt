package org.sytavik.wbpalmstar.uex11818.base.ui.common.component.floating_button

import app.home3.GameMenuConfig
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager

/**
 * The home screen's floating buttons as the application configures them (MyApplication hands this
 * object to AppConfig.setFloatingButtonHelper). The home tab reads its entries from here.
 */
object FloatingButtonHelper {

    /**
     * The combined floating button's entries, from the configuration loaded at start: customer
     * service, the roulette, quick deposit, the custom links the application set in GameMenuConfig,
     * and the games entry.
     */
    fun fabItems(): List<FabItem> = buildList {
        if (AppConfigManager.isShowServiceButton()) add(FabItem(FabItem.Type.CSKH))
        if (AppConfigManager.isRouletteFloatOpen()) add(FabItem(FabItem.Type.ROULETTE))
        if (AppConfigManager.isEnableEasyPay()) add(FabItem(FabItem.Type.QUICK_DEPOSIT))
        listOfNotNull(GameMenuConfig.firstMenuItem, GameMenuConfig.secondMenuItem, GameMenuConfig.thirdMenuItem)
            .filter { !it.linkUrl.isNullOrEmpty() }
            .forEach { add(FabItem(FabItem.Type.CUSTOM_OUT_WEB, it.title, it.idleResId, it.linkUrl)) }
        if (AppConfigManager.isMiniGameFloatBtn() && !AppConfigManager.isFeaturesHiding()) add(FabItem(FabItem.Type.GAME))
    }
}
