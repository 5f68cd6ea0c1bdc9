package org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity.HomeFirstLevelMenuCategory

/**
 * A page the app can be sent to. app.common.NavigationHelper routes it: Main.Home and Main.Mine
 * to the main activity (registered with AppConfig.setMainActivityClass), the others through the
 * route table (AppConfig.setRoutes). The page itself travels in the intent under
 * NavigationHelper.KEY_NAV_PAGE.
 */
sealed class NavPage : Parcelable {

    sealed class Main : NavPage() {
        /** The home tab, opened on [category]. */
        @Parcelize
        class Home(
            val category: HomeFirstLevelMenuCategory = HomeFirstLevelMenuCategory.Main.HOME()
        ) : Main()

        @Parcelize
        object Mine : Main()

        @Parcelize
        object Fund : Main()

        @Parcelize
        class Discovery(val isFromBottomNav: Boolean = false) : Main()

        /** The lottery game chosen beforehand with GameConfigManager.setLastGameCode. */
        @Parcelize
        class LotteryGame(val showHistory: Boolean = false, val fromBottomNav: Boolean = false) : Main()
    }

    sealed class Others : NavPage() {
        @Parcelize object Quest : Others()
        @Parcelize object GarreLin : Others()
        @Parcelize object Product : Others()
        @Parcelize object Announce : Others()
        @Parcelize object Notice : Others()
        @Parcelize object Yuebao : Others()
        @Parcelize object ThirdRebate : Others()
        @Parcelize object RegisterAgentRule : Others()
        @Parcelize object JoinCooperation : Others()
        @Parcelize object Marketing : Others()
        @Parcelize object Vip : Others()
        @Parcelize object CustomerService : Others()
        @Parcelize object Chat : Others()
        @Parcelize object Promotion : Others()
        @Parcelize object VersionUpdate : Others()

        @Parcelize
        class ThirdGame(val firmType: String?, val firmCode: String?, val gameCode: String?) : Others()
    }

    sealed class Auth : NavPage() {
        @Parcelize object Login : Auth()
        @Parcelize object Register : Auth()
    }

    companion object {
        /** The tabs of the wallet record screen, passed as extra "key-page-type". */
        enum class WalletRecordPage { RECHARGE, WITHDRAW, RED_PACKET, REBATE, CONVERSION }
    }
}
