package org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity

import android.content.Context
import android.os.Parcelable
import org.sytavik.wbpalmstar.uex11818.base.data.enum_.SwitchStatus
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

/**
 * A first-level entry of the home menu: a main entry, a game category or another function.
 * [name] is the code the server's menu configuration uses (e.g. "DZ", "PROMOTION").
 */
sealed class HomeFirstLevelMenuCategory(val name: String) : Parcelable {

    /** Set by the caller that selects this entry when the switch should be animated. */
    @IgnoredOnParcel
    var runAnimation: Boolean = false

    override fun toString(): String = name

    /** Set (CLOSE) by the service that watches a category, e.g. the live-casino lobby; null: no state. */
    @IgnoredOnParcel
    var switchStatus: SwitchStatus? = null

    fun status(): SwitchStatus? = switchStatus

    /** The entry's title in the app's language: string "home_category_<name>", else the code. */
    fun name(context: Context): String {
        val id = context.resources.getIdentifier("home_category_" + name.lowercase(), "string", context.packageName)
        return if (id != 0) context.getString(id) else name
    }

    sealed class Main(name: String) : HomeFirstLevelMenuCategory(name) {
        /** The home page; [isReset] asks for it to be shown from the top. */
        @Parcelize
        class HOME(val isReset: Boolean = false) : Main("HOME")

        /** The electronic-games lobby of one firm. */
        @Parcelize
        class DZ_LOBBY(val firmType: String?, val firmCode: String?) : Main("DZ_LOBBY")

        @Parcelize object AGENT : Main("AGENT")
        @Parcelize object PROMOTION : Main("PROMOTION")
        @Parcelize object VERSION : Main("VERSION")
        @Parcelize object NAVIGATION_LIVE_DOWNLOAD : Main("NAVIGATION_LIVE_DOWNLOAD")
        @Parcelize object XOAITV : Main("XOAITV")
        @Parcelize object MORE : Main("MORE")
    }

    sealed class GameMenu(name: String) : HomeFirstLevelMenuCategory(name) {
        @Parcelize object HOT : GameMenu("HOT")
        @Parcelize object FAVORITE : GameMenu("FAVORITE")
        @Parcelize object ON_LIVE : GameMenu("ON_LIVE") {
            /** The live tab shows only when the configuration lists live gaming tables. */
            fun isLiveGamingTableEnable(): Boolean = !AppConfigManager.appConfig.casinoLiveGamingTable.isNullOrEmpty()

            /** The tables the live carousel plays (the app config's, through LiveGamingTableService). */
            val liveGamingTableList get() = org.sytavik.wbpalmstar.uex11818.ui.home.startPage.homemenu.video.LiveGamingTableService.tables()

            /** Whether the carousel plays its first table by itself: only when the config lists tables. */
            val isAutoPlay: Boolean get() = isLiveGamingTableEnable()
        }
        @Parcelize object ONSEXY : GameMenu("ONSEXY")
        @Parcelize object CP : GameMenu("CP")
        @Parcelize object MINI : GameMenu("MINI")
        @Parcelize object DZ : GameMenu("DZ")
        @Parcelize object BY : GameMenu("BY")
        @Parcelize object SP : GameMenu("SP")
        @Parcelize object LIVE : GameMenu("LIVE")
        @Parcelize object DJ : GameMenu("DJ")
        @Parcelize object QP : GameMenu("QP")
        @Parcelize object ESPORT : GameMenu("ESPORT")
        @Parcelize object CG : GameMenu("CG")

        /** The games of one firm shown as a category of their own. */
        @Parcelize
        class GAME_FIRM(val firmType: String?, val firmCode: String?) : GameMenu("GAME_FIRM")
    }

    sealed class Other(name: String) : HomeFirstLevelMenuCategory(name) {
        @Parcelize object PROMOTION : Other("PROMOTION")
        @Parcelize object RECHARGE : Other("RECHARGE")
        @Parcelize object OTHER : Other("OTHER")
        @Parcelize object MORE : Other("MORE")
        @Parcelize object VERSION : Other("VERSION")
        @Parcelize object AGENT : Other("AGENT")
    }

    companion object {
        private val codes: List<HomeFirstLevelMenuCategory> by lazy {
            listOf(
                GameMenu.HOT, GameMenu.FAVORITE, GameMenu.ON_LIVE, GameMenu.ONSEXY, GameMenu.CP,
                GameMenu.MINI, GameMenu.DZ, GameMenu.BY, GameMenu.SP, GameMenu.LIVE, GameMenu.DJ,
                GameMenu.QP, GameMenu.ESPORT, GameMenu.CG,
                Other.PROMOTION, Other.RECHARGE, Other.OTHER, Other.MORE, Other.VERSION, Other.AGENT,
                Main.NAVIGATION_LIVE_DOWNLOAD, Main.XOAITV,
            )
        }

        /**
         * The entry for a server code, case-insensitive; null for an unknown code. A code shared
         * by a game category, another function and a main entry resolves in that order. "HOME"
         * gives a new HOME; the firm-bound entries (DZ_LOBBY, GAME_FIRM) have no plain code.
         */
        fun valueOf(code: String?): HomeFirstLevelMenuCategory? {
            if (code.isNullOrEmpty()) return null
            if (code.equals("HOME", ignoreCase = true)) return Main.HOME()
            return codes.firstOrNull { it.name.equals(code, ignoreCase = true) }
        }
    }
}
