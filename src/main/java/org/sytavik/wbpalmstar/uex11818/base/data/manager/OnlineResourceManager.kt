package org.sytavik.wbpalmstar.uex11818.base.data.manager

import org.sytavik.wbpalmstar.uex11818.base.data.enum_.LocaleType
import org.sytavik.wbpalmstar.uex11818.base.data.remote.base.ApiUrl
import org.sytavik.wbpalmstar.uex11818.base.model.data.AppearanceStyle

/**
 * Addresses of the pictures the app loads from the resource server instead of shipping them:
 * "static" files shared by every build (per feature folder), and "online" files of this build's
 * resource set ([THEME]), per theme or appearance.
 */
object OnlineResourceManager {

    /** The resource set of this build, e.g. "vn_origin_e". */
    var THEME: String = ""

    /** The build's channel, e.g. "vnsxv3". */
    var CHANNEL_NAME: String = ""

    /** The build's country theme, e.g. "vi". */
    var COUNTRY_THEME: String = ""

    /** Feature folders of the online resources. */
    enum class FUNCTION(val path: String) {
        JACKPOT("jackpot")
    }

    /** The roulette's picture folders. */
    enum class RouletteType(val path: String) {
        DETAIL("detail"),
        DIALOG("dialog"),
        FLOAT("float")
    }

    fun staticRoot(): String = "${ApiUrl.staticResDomain()}/static"

    private fun static(folder: String, name: String, ext: String = "png") = "${staticRoot()}/$folder/$name.$ext"

    /**
     * A picture of this build's resource set: <source>/<theme>/<res>/<drawableName>.png, where
     * theme is a theme name or an appearance; type "static" takes it from the shared files.
     */
    fun onlineRes(
        theme: Any? = null,
        res: Any? = null,
        drawableName: String = "",
        type: String? = null,
        source: String? = null,
    ): String {
        val folder = when (res) {
            is FUNCTION -> res.path
            null -> ""
            else -> res.toString()
        }.trim('/')
        if (type == "static") return static(folder, drawableName)
        val themeName = when (theme) {
            is AppearanceStyle -> theme.theme
            null -> COUNTRY_THEME
            else -> theme.toString()
        }
        val path = listOf(source ?: THEME, themeName, folder, drawableName).filter { it.isNotEmpty() }.joinToString("/")
        return "${ApiUrl.staticResDomain()}/online/$path.png"
    }

    /** A picture of this channel's own set. */
    fun customOnlineRes(name: String): String = "${staticRoot()}/custom/$CHANNEL_NAME/$name.png"

    fun customHotOnlineRes(name: String): String = "${staticRoot()}/custom/$CHANNEL_NAME/hot/$name.png"

    /** The style file of one resource set, e.g. "vn_origin_e". */
    fun customStyleConfig(name: String): String = "${staticRoot()}/custom/$name/style_config.json"

    fun staticImgUrl(name: String, ext: String = "png"): String = static("img", name, ext)

    fun staticHomeIcon(path: String): String = static("home", path)

    fun staticTaskCenter(name: String): String = static("task_center", name)

    fun staticMelnoVik(name: String): String = static("points_mall", name)

    fun staticReturnEvent(name: String): String = static("return_event", name)

    fun staticGoogleAuth(name: String): String = static("google_auth", name)

    fun staticMyNotices(dir: String, name: String): String = static("my_notices/$dir", name)

    fun staticThirdRebate(name: String): String = static("third_rebate", name)

    fun staticWingo(name: String): String = static("wingo", name)

    fun staticCasinoLobby(name: String): String = static("casino_lobby", name)

    fun staticRouletteUrl(type: RouletteType, name: String): String = static("roulette/${type.path}", name)

    fun staticTaldaTor(name: String): String = static("bet_record", name)

    fun staticMainRecommendUrl(path: String, version: String): String = static("main_recommend/$version", path)

    fun staticDranoDorUrl(name: String): String = static("relief_fund", name)

    fun staticVoucher(name: String): String = static("voucher", name)

    fun staticLoginRegister(name: String): String = static("login_register", name)

    fun staticFloatingButton(name: String, dir: String): String = static("floating_button/$dir", name)

    fun staticPromotionCode(name: String): String = static("promotion_code", name)

    fun staticDiscovery(name: String): String = static("discovery", name)

    fun staticCustomerService(name: String): String = static("customer_service", name)

    fun staticSvgaUrl(name: String): String = static("svga", name, "svga")

    fun staticNavMine(name: String): String = static("nav_mine", name)

    fun staticNationPromotion(path: String): String = static("nation_promotion", path)

    fun staticFestival(dir: String, name: String): String = static("festival/$dir", name)

    fun staticLanguage(type: LocaleType): String = static("language", "ic_language_${type.langCode}")
}
