/*
 * Declares the shape of the platform configuration reply. ConfigOutput wraps the payload in t, and
 * Data holds flat nullable fields for switches, links, contacts and display settings, plus nested
 * lists of bottom-bar entries, images and live tables. JsonVersions, BottomNav,
 * CasinoLiveGamingTable and ImageData describe those nested objects. Data.kt reuses
 * ConfigOutput.Data as the config part of the home page's combined reply. ImageData.sort is the
 * only value computed here; everything else is stored as parsed, and readers decide what an absent
 * key (null) means.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam

import com.squareup.moshi.JsonClass
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.BaseOutput

/**
 * The platform's configuration ("t"): switches of the register form and features, links,
 * contacts, the resource server, the currency and language, the bottom bar and the banners.
 * The switches are the strings "1" (on) and "0" (off) as the server sends them.
 */
@JsonClass(generateAdapter = true)
class ConfigOutput : BaseOutput() {
    /**
     * Null when the reply has no t, so every reader has to null-check before reaching Data.
     */
    var t: Data? = null

    /**
     * Every field is a var that defaults to null, so the parser fills whatever keys arrive and
     * leaves the rest null. A null switch is neither "1" nor "0", and each reader chooses its own
     * default for it.
     */
    class Data {
        // platform
        var platformName: String? = null
        var resServerHost: String? = null
        var defaultSkin: String? = null
        var nation: String? = null
        var lang: String? = null
        /**
         * Kept exactly as parsed: nothing here orders it, removes repeats or checks that it
         * contains lang.
         */
        var langList: List<String>? = null
        var timezone: String? = null
        var currency: String? = null
        var currencySign: String? = null
        /**
         * Typed as Int, unlike most fields here: a value such as 2.5 is rejected by the parser
         * rather than rounded, and that fails the whole reply.
         */
        var currencyDecimals: Int? = null
        var guestRebate: String? = null
        var favoriteMaxLimit: Int? = null
        var jsonVersions: JsonVersions? = null
        /**
         * Entries stay in the order the server sends them; this class does not apply BottomNav's
         * own sort or status.
         */
        var bottomNavList: List<BottomNav>? = null
        var imageList: List<ImageData>? = null
        /**
         * The sort field of these tables is a String, so sorting them as text puts "10" before
         * "9"; numeric order needs a conversion first.
         */
        var casinoLiveGamingTable: List<CasinoLiveGamingTable>? = null
        var h5CarouselSize: String? = null
        var promotionCategoryLayout: String? = null
        var phHomePath: String? = null
        var epageBannerRedirectLink: String? = null

        // app download and update
        var mobileAppDownUrl: String? = null
        var mobileAppBackupDownUrl: String? = null
        var mobileLiveDownUrl: String? = null
        var lotteryLiveUrl: String? = null
        var storeUrl: String? = null
        var agentUrl: String? = null

        // register and login form
        var enableRegValidCode: String? = null
        /**
         * Like every switch in this class, compare it with "1" instead of converting it. Because
         * the type is String, null or any other text simply counts as not "1".
         */
        var enableValidCode: String? = null
        var enableSmsValidCode: String? = null
        var enableValidPhone: String? = null
        var enableQuickRegister: String? = null
        var enableFullName: String? = null
        var enablePhone: String? = null
        var enableEmail: String? = null
        var enableYuEBao: String? = null
        var enableQQ: String? = null
        var enableWechat: String? = null
        var enableZalo: String? = null
        var enableWhatsApp: String? = null
        var enableTelegram: String? = null
        var enableFacebook: String? = null
        var enableFundPwd: String? = null
        var enableInviteCode: String? = null
        var dateOfBirth: String? = null
        /**
         * Stored as text, so a reader that turns it into a number must handle null and non-numeric
         * values such as an empty string.
         */
        var smsResendButtonLockTime: String? = null
        var captchaAppId: String? = null
        var enableSystemCaptcha: String? = null
        var enableRegCaptcha: String? = null
        var registerOpen: String? = null
        var loginRegisterDialog: String? = null
        var displayAgentRegister: String? = null
        var thirdLoginAutoGenAccount: String? = null
        var thirdLoginRegisterInfo: String? = null
        var enableGoogleChannel: String? = null
        var enableFacebookChannel: String? = null
        var googleAppId: String? = null
        var googleAuthOpen: String? = null
        var inviteOpen: String? = null

        // features
        var thirdOpen: String? = null
        var thirdTransferOpen: String? = null
        var thirdRebateOpen: String? = null
        var vipFlag: String? = null
        var allAgentFlag: String? = null
        var chatOpen: String? = null
        var chatAutoLoginOpen: String? = null
        var missionCenterOpen: String? = null
        var rouletteFloatOpen: String? = null
        var rouletteDialogOpen: String? = null
        var miniGameFloatBtn: String? = null
        var featuresHiding: String? = null
        var hideInfo: String? = null
        var noticeHideInfo: String? = null
        var userInfoVerifyOpen: String? = null
        var newWithdrawCheck: String? = null
        var easyPayOpen: String? = null
        var rechargeCheckBankCard: String? = null
        var directPlat: String? = null

        // customer service
        var customerServiceUrl: String? = null
        var customerServiceUrl2: String? = null
        var sponsorUrlForPc: String? = null
        var registerServiceUrl: String? = null
        var registerServiceUrl2: String? = null
        var customerServiceEntrance: String? = null
        var customerServiceEntranceCustomiseMessageSwitch: String? = null
        var customiseMessageSetting: String? = null
        var serviceButtonOpen: String? = null
        var serviceFloatingButtonOpen: String? = null

        // social links and cooperation contacts
        var facebook: String? = null
        /**
         * Social entries come in pairs: a handle field and a matching Link field (facebook and
         * facebookLink, telegram and telegramLink, and so on). The two fields are independent, and
         * either may be null.
         */
        var facebookLink: String? = null
        var telegram: String? = null
        var telegramLink: String? = null
        var tiktokApp: String? = null
        var tiktokLink: String? = null
        var twitterApp: String? = null
        var twitterLink: String? = null
        var instagramApp: String? = null
        var instagramLink: String? = null
        var discordApp: String? = null
        var discordLink: String? = null
        var whatsApp: String? = null
        var whatsAppLink: String? = null
        var zalo: String? = null
        var zaloLink: String? = null
        var wechatApp: String? = null
        var wechatLink: String? = null
        var qqApp: String? = null
        var qqAppLink: String? = null
        var agentPhone: String? = null
        var agentEmail: String? = null
        var mainPhone: String? = null
        var mainEmail: String? = null
        var mainWxUrl: String? = null
        var mainAgentQQ: String? = null
        var mainAgentTelegram: String? = null
        var mainAgentWhatsApp: String? = null
        var mainAgentZalo: String? = null
    }

    /** Versions of the odds and game dictionaries, so they are refetched only when they change. */
    class JsonVersions {
        var oddsVersion: String? = null
        var thirdDictVersion: String? = null
    }

    /** One entry of the bottom bar. */
    @JsonClass(generateAdapter = true)
    data class BottomNav(
        val id: Int? = null,
        val entranceName: String? = null,
        val firmType: String? = null,
        val firmCode: String? = null,
        val value: String,
        val status: Int? = null,
        val sort: Int? = null,
        val gameId: Int? = null,
        val url: String? = null,
        val historyStatus: Int? = null
    )

    /** A live casino table whose stream the home page can show. */
    @JsonClass(generateAdapter = true)
    data class CasinoLiveGamingTable(
        val tableNo: String?,
        val gameCode: String?,
        val gameName: String?,
        val m3u8: String?,
        val flv: String?,
        val state: String?,
        val sort: String?
    )

    /** A banner or popup image: its pictures and texts, where it links, and who sees it. */
    class ImageData {
        var id: Int? = null
        var imgUrl: String? = null
        var imageType: Int? = null
        /**
         * A Double, so a sort key such as 1.5 can fall between 1 and 2.
         */
        var imageSort: Double? = null
        var imageName1: String? = null
        var imageText1: String? = null
        var imageName2: String? = null
        var imageText2: String? = null
        var imageLink: String? = null
        var imageStatus: Int? = null
        /**
         * Each of these is held as one string; any splitting into several codes happens outside
         * this class.
         */
        var inviteCodes: String? = null
        var superIds: String? = null
        var activityId: String? = null
        var jumpLink: String? = null

        /**
         * Read-only alias of imageSort under the name sort, the same name and Double? type that
         * Game, GameCate and RechType carry, so code that sorts by sort reads them all alike. It
         * stores nothing of its own, so a change to imageSort shows here at once.
         */
        val sort: Double? get() = imageSort
    }
}
