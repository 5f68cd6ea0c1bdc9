package app.appearance

import android.app.Activity
import androidx.fragment.app.Fragment
import app.network.ServiceCreator
import app.setup.DefaultCallback
import app.setup.NavigationStyles
import com.squareup.moshi.Moshi
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.NavPage
import org.sytavik.wbpalmstar.uex11818.base.model.data.AppearanceStyle
import org.sytavik.wbpalmstar.uex11818.base.ui.common.component.floating_button.FloatingButtonHelper

/**
 * The app's start configuration. app.home3.configure() and MyApplication fill it while the
 * application starts; screens read it. Class entries are registered by the code that brings the
 * class in; reading one that nobody registered throws (lateinit).
 * Version B calls the same registry ActivityProvider (its imports alias this one).
 */
object AppConfig {

    private var mainActivityClass: Class<out Activity>? = null
    private var defaultCallback: DefaultCallback? = null
    private var navigationStyle: NavigationStyles? = null
    private var homeFragmentClass: Class<out Fragment>? = null
    private var pushDialogClass: Class<*>? = null
    private var bottomNavBarClass: Class<*>? = null
    private var pushReceiverClass: Class<*>? = null
    private var routes: Map<Class<out NavPage>, Class<out Activity>> = emptyMap()
    private var bannerEnabled = false
    private var categoryEnabled = false
    private var pushEnabled = false
    private var tabBarHeight: Int? = null
    private var tabBarColor: String? = null
    private var titleBarColor: String? = null
    private var bodyColor: String? = null
    private var titleBarBackground: String? = null
    private var textColor: String? = null

    /** Prefix of the versioned API paths ("/v2"). */
    var apiPathPrefix: String = ""
        private set

    /** Colour of the home toolbar's menu icon ("#RRGGBB"); null keeps the icon's own colour. */
    var menuColor: String? = null

    /** Extra space kept above the home banner, in px. */
    var topMargin: Int? = null

    val isNewLayoutEnabled: Boolean = false
    val isFavoriteEnabled: Boolean = true

    /** The layout of the customer-service chooser (a SpacingLayout); read from Java by JumpUtil. */
    lateinit var serviceLayoutClass: Class<*>

    private lateinit var depositActivity: Class<out Activity>
    private lateinit var registerActivityClass: Class<out Activity>
    private lateinit var registerFragmentClass: Class<out Fragment>
    private lateinit var historyFragmentClass: Class<out Fragment>
    private lateinit var embeddedFragmentClass: Class<out Fragment>
    private lateinit var switchDialogClass: Class<*>
    private lateinit var otpVerifyDialogClass: Class<*>
    private lateinit var redEnvelopeDialogClass: Class<*>
    private lateinit var disclaimerDialogClass: Class<*>
    private lateinit var loginPushDialogClass: Class<*>
    private var firstLaunchDialogClass: Class<*>? = null
    private val mainTabs = HashMap<Class<out NavPage>, Class<out Fragment>>()

    fun setMainActivityClass(clazz: Class<out Activity>) { mainActivityClass = clazz }
    fun mainActivityClass(): Class<out Activity>? = mainActivityClass

    fun setDefaultCallback(callback: DefaultCallback) { defaultCallback = callback }

    fun setNavigationStyle(style: NavigationStyles) { navigationStyle = style }
    fun navigationStyle(): NavigationStyles? = navigationStyle

    fun setHomeFragmentClass(clazz: Class<out Fragment>) { homeFragmentClass = clazz }
    fun homeFragmentClass(): Class<out Fragment>? = homeFragmentClass

    fun setPushDialogClass(clazz: Class<*>) { pushDialogClass = clazz }

    private var floatingButtonHelper: FloatingButtonHelper? = null
    fun setFloatingButtonHelper(helper: FloatingButtonHelper) { floatingButtonHelper = helper }

    /** The home screen's floating-button configuration (the helper MyApplication set). */
    fun homeConfig(): FloatingButtonHelper = floatingButtonHelper ?: FloatingButtonHelper
    fun setBottomNavBarClass(clazz: Class<*>) { bottomNavBarClass = clazz }
    fun setPushReceiverClass(clazz: Class<*>) { pushReceiverClass = clazz }
    fun pushReceiverClass(): Class<*>? = pushReceiverClass

    /**
     * The fragment the main activity shows for a bottom tab other than Home and Mine (its own presenters):
     * NavPage.Main.Fund, Discovery, LotteryGame. The area that brings the fragment registers it in configure().
     */
    fun setMainTabFragmentClass(page: Class<out NavPage>, clazz: Class<out Fragment>) { mainTabs[page] = clazz }
    fun mainTabFragmentClass(page: Class<out NavPage>): Class<out Fragment>? = mainTabs[page]
    fun setPushEnabled(enabled: Boolean) { pushEnabled = enabled }
    fun setBannerEnabled(enabled: Boolean) { bannerEnabled = enabled }
    fun setCategoryEnabled(enabled: Boolean) { categoryEnabled = enabled }

    /** NavPage class -> the screen that shows it; app.common.NavigationHelper reads it. */
    fun setRoutes(routes: Map<Class<out NavPage>, Class<out Activity>>) { this.routes = routes }
    fun routes(): Map<Class<out NavPage>, Class<out Activity>> = routes

    /**
     * Screens that version B's chat pages open by role ("bet": the chat's bet page, "privateChat": a
     * private chat room), registered by configure() when such a screen is in the build; none is yet.
     */
    private val roleActivities = HashMap<String, Class<out Activity>>()
    fun register(role: String, clazz: Class<out Activity>) { roleActivities[role] = clazz }
    fun betActivity(): Class<out Activity>? = roleActivities["bet"]
    fun privateChatActivity(): Class<out Activity>? = roleActivities["privateChat"]
    fun chatSettingsActivity(): Class<out Activity>? = roleActivities["chatSettings"]

    /** Height of the bottom navigation bar in px. */
    fun setTabBarHeight(height: Int) { tabBarHeight = height }
    fun bottomBarHeight(): Int? = tabBarHeight

    fun setApiPathPrefix(prefix: String) { apiPathPrefix = prefix }
    fun setTabBarColor(color: String) { tabBarColor = color }
    fun setTitleBarColor(color: String) { titleBarColor = color }
    fun setBodyColor(color: String) { bodyColor = color }
    fun setTitleBarBackground(name: String) { titleBarBackground = name }
    fun setTextColor(color: String) { textColor = color }

    /** Appended to online-resource folders ("menu/navigation" + suffix); this build has none. */
    fun resourcePathSuffix(): String = ""

    /** The app's Moshi, for reading JSON text (error bodies, saved configs). */
    fun gson(): Moshi = ServiceCreator.moshi

    // Feature switches of other builds; configure() turns none of them on.
    /** Lottery games are part of this app (FavoriteManager lists mini games among its lottery favourites). */
    fun isLotteryEnabled(): Boolean = true
    fun isHotEnabled(): Boolean = false
    fun isHotTagEnabled(): Boolean = false
    fun isHotCategoryWidened(): Boolean = false
    fun isHomeFavoriteEnabled(): Boolean = false
    fun isCategoryPinned(): Boolean = false
    fun isCategoryLocked(): Boolean = false
    fun isLoginRegisterPageEnabled(): Boolean = false

    /** True with the day appearance (light status bar icons on light bars). */
    fun isLightTheme(): Boolean = ThemeManager.appearanceStyle() == AppearanceStyle.DAY

    /** The game menu that screens put in their side drawer. */
    fun getMenuFragmentClass(): Class<out Fragment> = tip.TipFragment::class.java

    // The pages of version B's home game list (HomeGameListFragment): its header, banner page and
    // mini-games row are version B's own, its category pages this app's.
    fun headerFragmentClass(): Class<out Fragment> = home.banner.HomeTopBarFragment::class.java
    fun bannerFragmentClass(): Class<out Fragment> = home.banner.HomeBannerFragment::class.java
    fun miniGameFragmentClass(): Class<out Fragment> = org.sytavik.wbpalmstar.uex11818.custom.home.MiniListFragment::class.java
    fun liveFragmentClass(): Class<out Fragment> = app.games.list.LiveCarouselFragment::class.java
    fun categoryGameFragmentClass(): Class<out Fragment> = app.games.list.HomeDetailFragment::class.java
    fun firmGameFragmentClass(): Class<out Fragment> = categoryGameFragmentClass()

    /** The XOAI TV site that version B's home links to: this app names none (the link then says it is unavailable). */
    fun xoaiTvUrl(): String? = null

    /** Styles the title rows of version B's home lists. */
    fun themeStyler(): ThemeStyler = ThemeStyler

    fun setDepositActivity(clazz: Class<out Activity>) { depositActivity = clazz }
    fun getDepositActivity(): Class<out Activity> = depositActivity
    fun setRegisterActivityClass(clazz: Class<out Activity>) { registerActivityClass = clazz }
    fun getRegisterActivityClass(): Class<out Activity> = registerActivityClass
    fun setRegisterFragmentClass(clazz: Class<out Fragment>) { registerFragmentClass = clazz }
    fun registerFragmentClass(): Class<out Fragment> = registerFragmentClass
    fun setHistoryFragmentClass(clazz: Class<out Fragment>) { historyFragmentClass = clazz }
    fun historyFragmentClass(): Class<out Fragment> = historyFragmentClass
    fun setEmbeddedFragmentClass(clazz: Class<out Fragment>) { embeddedFragmentClass = clazz }
    fun embeddedFragmentClass(): Class<out Fragment> = embeddedFragmentClass
    fun setSwitchDialogClass(clazz: Class<*>) { switchDialogClass = clazz }
    fun switchDialogClass(): Class<*> = switchDialogClass
    fun setOtpVerifyDialogClass(clazz: Class<*>) { otpVerifyDialogClass = clazz }
    fun getOtpVerifyDialogClass(): Class<*> = otpVerifyDialogClass
    fun setRedEnvelopeDialogClass(clazz: Class<*>) { redEnvelopeDialogClass = clazz }
    fun getRedEnvelopeDialogClass(): Class<*> = redEnvelopeDialogClass
    fun setDisclaimerDialogClass(clazz: Class<*>) { disclaimerDialogClass = clazz }
    fun getDisclaimerDialogClass(): Class<*> = disclaimerDialogClass
    fun setLoginPushDialogClass(clazz: Class<*>) { loginPushDialogClass = clazz }
    /** The login push messages' dialog: the one set here, else the push dialog configure() sets. */
    fun getLoginPushDialogClass(): Class<*> =
        if (::loginPushDialogClass.isInitialized) loginPushDialogClass else checkNotNull(pushDialogClass) { "no push dialog class set" }
    fun setFirstLaunchDialogClass(clazz: Class<*>) { firstLaunchDialogClass = clazz }
    fun getFirstLaunchDialogClass(): Class<*>? = firstLaunchDialogClass

    /** The level badge UserIdentityContainerView creates (a UserIdentityView with a (Context, AttributeSet, Int) constructor). */
    private lateinit var identityViewClass: Class<*>
    fun setViewClass(clazz: Class<*>) { identityViewClass = clazz }
    fun viewClass(): Class<*> = identityViewClass
}
