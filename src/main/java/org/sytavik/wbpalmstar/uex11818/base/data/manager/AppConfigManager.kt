/*
 * Holds the server config and other app-wide settings in memory, backed by shared preferences for
 * the chosen language, the agent's invite data and the last update-prompt time. Setting the config
 * recomputes the bottom bar's entries, so bottomNavItems is only filled after setAppConfig. The
 * language resolves in this order: the cached choice, the saved choice, the config's nation, the
 * config's lang, then VN. Many values have both a property and a get or is method, and the JvmName
 * annotations keep their JVM names apart.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.manager

import android.content.Context
import app.appearance.ThemeManager
import java.util.TimeZone
import org.sytavik.wbpalmstar.uex11818.base.data.enum_.LocaleType
import org.sytavik.wbpalmstar.uex11818.base.data.local.entity.AgentInfo
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.CheckAppUpdateForAndroidOnlyOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.ConfigOutput
import org.sytavik.wbpalmstar.uex11818.base.model.data.AppearanceStyle

/**
 * The platform configuration the app runs with: the server's config (kept in memory once loaded),
 * the language the user chose, the third-party sign-in ids, the agent the user came from and
 * the last update check. The switches read "1" as on.
 */
object AppConfigManager {

    private const val PREFS = SharedPreferencesManager.NAME
    private const val KEY_LANGUAGE = "languageKey"
    private const val KEY_LAST_SHOW_UPDATE = "last_show_update_time"
    private const val KEY_INVITE_CODE = "agent_invite_code"
    private const val KEY_SUPER_USER_ID = "agent_super_user_id"

    /**
     * Defaults to ThemeManager's application-wide context; initLang passes its own context
     * instead.
     */
    private fun prefs(context: Context = ThemeManager.context) =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * Only the exact string "1" counts as on. null, "0", "true" and " 1" are all off.
     */
    private fun String?.isOn() = this == "1"

    // ---- the server's config ----

    private var config: ConfigOutput.Data? = null

    var appConfig: ConfigOutput.Data
        /**
         * Before any config is set, the getter creates an empty Data and keeps it, so reads return
         * defaults instead of failing.
         */
        @JvmName("appConfigValue") get() = config ?: ConfigOutput.Data().also { config = it }
        @JvmName("assignAppConfig") set(value) {
            setAppConfig(value)
        }

    fun getAppConfig(): ConfigOutput.Data = appConfig

    fun setAppConfig(data: ConfigOutput.Data?) {
        // Passing null clears the config. The next read then yields a fresh empty Data, and
        // bottomNavItems becomes null.
        config = data
        updateBottomNav()
    }

    /** The open entries of the bottom bar, in their configured order. */
    var bottomNavItems: List<ConfigOutput.BottomNav>? = null
        private set

    /**
     * Entries with status null or 1 are kept, and entries without a sort value go last. For
     * example, sort values 2, null, 1 are ordered 1, 2, null.
     */
    fun updateBottomNav() {
        bottomNavItems = config?.bottomNavList
            ?.filter { it.status == null || it.status == 1 }
            ?.sortedBy { it.sort ?: Int.MAX_VALUE }
    }

    @get:JvmName("currencyValue")
    val currency: String get() = appConfig.currency.orEmpty()

    fun getCurrency(): String = currency

    /**
     * When no sign is configured, the currency code is shown in its place.
     */
    @get:JvmName("currencySignValue")
    val currencySign: String get() = appConfig.currencySign ?: currency

    fun getCurrencySign(): String = currencySign

    /**
     * Defaults to 0 decimals when the server gives none.
     */
    val currencyDecimals: Int get() = appConfig.currencyDecimals ?: 0

    /**
     * A blank or missing timezone falls back to the device's default zone id.
     */
    fun timezone(): String = appConfig.timezone?.takeIf { it.isNotBlank() } ?: TimeZone.getDefault().id

    @get:JvmName("h5CarouselSizeValue")
    val h5CarouselSize: String? get() = appConfig.h5CarouselSize

    fun getH5CarouselSize(): String? = h5CarouselSize

    fun getPhHomePath(): String = appConfig.phHomePath.orEmpty()

    @get:JvmName("promotionCategoryVertical")
    val isPromotionCategoryVertical: Boolean get() = appConfig.promotionCategoryLayout == "vertical"

    @get:JvmName("enableValidPhone")
    val isEnableValidPhone: Boolean get() = appConfig.enableValidPhone.isOn()

    @get:JvmName("featuresHiding")
    val isFeaturesHiding: Boolean get() = appConfig.featuresHiding.isOn()

    fun isFeaturesHiding(): Boolean = isFeaturesHiding

    @get:JvmName("chatAutoLoginOpen")
    val isChatAutoLoginIsOpen: Boolean get() = appConfig.chatAutoLoginOpen.isOn()

    fun isChatAutoLoginIsOpen(): Boolean = isChatAutoLoginIsOpen

    @get:JvmName("systemCaptchaEnabled")
    val isEnableSystemCaptcha: Boolean get() = appConfig.enableSystemCaptcha.isOn()

    fun isEnableSystemCaptcha(): Boolean = isEnableSystemCaptcha

    @get:JvmName("regCaptchaEnabled")
    val isEnableRegCaptcha: Boolean get() = appConfig.enableRegCaptcha.isOn()

    fun isEnableRegCaptcha(): Boolean = isEnableRegCaptcha

    @get:JvmName("newWithdrawCheckEnabled")
    val isEnableNewWithdrawCheck: Boolean get() = appConfig.newWithdrawCheck.isOn()

    fun isEnableNewWithdrawCheck(): Boolean = isEnableNewWithdrawCheck

    /**
     * Unlike the other switches, registration stays open unless the value is exactly "0", so a
     * missing value also leaves it open.
     */
    @get:JvmName("registerOpen")
    val isRegisterOpen: Boolean get() = appConfig.registerOpen != "0"

    fun isRegisterOpen(): Boolean = isRegisterOpen

    @get:JvmName("rouletteDialogTurnOn")
    val isRouletteDialogTurnOn: Boolean get() = appConfig.rouletteDialogOpen.isOn()

    @get:JvmName("noticeHideInfo")
    val isNoticeHideInfo: Boolean get() = appConfig.noticeHideInfo.isOn()

    @get:JvmName("directPlat")
    val isDirectPlat: Boolean get() = appConfig.directPlat.isOn()

    /**
     * This one is read from the theme, not from the server config.
     */
    @get:JvmName("appearanceStyleIsNight")
    val isAppearanceStyleIsNight: Boolean get() = ThemeManager.appearanceStyle() == AppearanceStyle.NIGHT

    fun isUserInfoVerifyOpen(): Boolean = appConfig.userInfoVerifyOpen.isOn()

    fun isThirdTransferOpen(): Boolean = appConfig.thirdTransferOpen.isOn()

    fun isMissionCenterOpen(): Boolean = appConfig.missionCenterOpen.isOn()

    fun isHideInfo(): Boolean = appConfig.hideInfo.isOn()

    fun isChatOpen(): Boolean = appConfig.chatOpen.isOn()

    fun isRouletteFloatOpen(): Boolean = appConfig.rouletteFloatOpen.isOn()

    fun isMiniGameFloatBtn(): Boolean = appConfig.miniGameFloatBtn.isOn()

    fun isLoginRegisterDialogAvailable(): Boolean = appConfig.loginRegisterDialog.isOn()

    fun isEnableEasyPay(): Boolean = appConfig.easyPayOpen.isOn()

    fun isDisplayAgentRegister(): Boolean = appConfig.displayAgentRegister.isOn()

    fun isShowServiceButton(): Boolean = appConfig.serviceButtonOpen.isOn()

    fun isShowServiceFloatingButton(): Boolean = appConfig.serviceFloatingButtonOpen.isOn()

    fun isThirdRebateOpen(): Boolean = appConfig.thirdRebateOpen.isOn()

    fun isVipFlag(): Boolean = appConfig.vipFlag.isOn()

    fun enableInvite(): Boolean = appConfig.inviteOpen.isOn()

    fun enableGoogleAuth(): Boolean = appConfig.googleAuthOpen.isOn()

    fun enableThirdLoginAutoGenAccount(): Boolean = appConfig.thirdLoginAutoGenAccount.isOn()

    fun enableThirdLoginRegisterInfo(): Boolean = appConfig.thirdLoginRegisterInfo.isOn()

    // ---- third-party sign-in, set from the server's sign-in channel config ----

    var googleAppId: String? = null
        private set

    fun setGoogleAppId(appId: String?) {
        googleAppId = appId
    }

    var fbAppId: String? = null
        private set

    var fbClientToken: String? = null
        private set

    fun setFbAppId(appId: String?) {
        fbAppId = appId
    }

    fun setFbClientToken(token: String?) {
        fbClientToken = token
    }

    /**
     * Google sign-in counts as enabled once a non-empty app id is set. Facebook needs both the app
     * id and the client token.
     */
    @get:JvmName("googleChannelEnabled")
    val isEnableGoogleChannel: Boolean get() = !googleAppId.isNullOrEmpty()

    fun isEnableGoogleChannel(): Boolean = isEnableGoogleChannel

    @get:JvmName("facebookChannelEnabled")
    val isEnableFacebookChannel: Boolean get() = !fbAppId.isNullOrEmpty() && !fbClientToken.isNullOrEmpty()

    fun isEnableFacebookChannel(): Boolean = isEnableFacebookChannel

    // ---- language ----

    private var lang: LocaleType? = null

    /** The language of the platform's nation, for a user who has not chosen one. */
    fun findLangCodeByNation(): LocaleType =
        LocaleType.fromName(appConfig.nation) ?: LocaleType.fromName(appConfig.lang) ?: LocaleType.VN

    fun initLang(context: Context) {
        // The saved value is the constant's name, as saveLang writes it. fromName also accepts a
        // language code or a full system tag. A missing or unknown value leaves lang null.
        lang = LocaleType.fromName(prefs(context.applicationContext ?: context).getString(KEY_LANGUAGE, null))
    }

    fun saveLang(type: LocaleType) {
        // The cached value changes at once, while apply() writes the preference in the background.
        lang = type
        prefs().edit().putString(KEY_LANGUAGE, type.name).apply()
    }

    fun getLangCode(context: Context): LocaleType {
        // The preference is read only while nothing is cached. With no saved choice, every call
        // reads it again, and the nation-based fallback is never cached.
        if (lang == null) initLang(context)
        return lang ?: findLangCodeByNation()
    }

    /**
     * Unlike getLangCode, this reads the preference without storing the result in lang.
     */
    fun getNewLang(): LocaleType = lang ?: LocaleType.fromName(prefs().getString(KEY_LANGUAGE, null)) ?: findLangCodeByNation()

    @get:JvmName("xLangValue")
    val xLang: String get() = getNewLang().langCode

    fun getXLang(): String = xLang

    val sysLang: String get() = getNewLang().sysLang

    /**
     * Codes are trimmed and unknown ones dropped. When none remain, or no list is configured,
     * every LocaleType is offered.
     */
    fun getAvailableLanguageList(): List<LocaleType> =
        appConfig.langList?.mapNotNull { LocaleType.fromName(it.trim()) }?.takeIf { it.isNotEmpty() }
            ?: LocaleType.values().toList()

    // ---- the agent the user registers under ----

    private var agentInfo = AgentInfo()

    /**
     * Returns an empty AgentInfo until checkAgentInfo has run.
     */
    fun getAgentInfo(): AgentInfo = agentInfo

    /** Loads the invite code and agent id that were kept for this install. */
    fun checkAgentInfo() {
        val prefs = prefs()
        // Missing keys become empty strings, not null.
        agentInfo = AgentInfo(
            inviteCode = prefs.getString(KEY_INVITE_CODE, null).orEmpty(),
            superUserID = prefs.getString(KEY_SUPER_USER_ID, null).orEmpty()
        )
    }

    // ---- app update ----

    private var appUpdate: CheckAppUpdateForAndroidOnlyOutput? = null

    var isAppUpdateConfigEmpty: Boolean = false
        private set

    fun setAppUpdate(update: CheckAppUpdateForAndroidOnlyOutput?) {
        appUpdate = update
        // A null update also marks the update config as empty.
        isAppUpdateConfigEmpty = update == null
    }

    fun setAppUpdateConfigEmpty(empty: Boolean) {
        isAppUpdateConfigEmpty = empty
        // Marking the config empty drops any stored update, while clearing the flag keeps it.
        if (empty) appUpdate = null
    }

    fun getAppUpdate(): CheckAppUpdateForAndroidOnlyOutput? = appUpdate

    /**
     * A blank store URL is reported as null.
     */
    fun getStoreURL(): String? = appUpdate?.storeUrl?.takeIf { it.isNotBlank() }

    fun saveLastShowUpdateTime(timeMillis: Long) {
        prefs().edit().putLong(KEY_LAST_SHOW_UPDATE, timeMillis).apply()
    }
}
