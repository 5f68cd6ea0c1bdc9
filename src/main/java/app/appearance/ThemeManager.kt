package app.appearance

import android.content.Context
import org.sytavik.wbpalmstar.uex11818.base.model.data.AppearanceStyle

/**
 * The app's look and identity. MyApplication.onCreate fills it through [initialize] before the
 * base application starts, so every screen reads the values set there:
 * - [currentTheme]: the country theme ("vi", "ph", "cn" …) that picks skinned resources and
 *   country rules;
 * - [channel]: the online-resource channel;
 * - [themeName]: the app name (e.g. "vnsxv3");
 * - [appearanceStyle]: day or night.
 * Version B calls the same object AppearanceManager (its imports alias this one).
 */
object ThemeManager {

    /** The application context; SplashActivity replaces it with one wrapped in the chosen locale. */
    lateinit var context: Context

    var channel: String = ""
        private set

    private var theme: String = ""
    private var appName: String = ""
    private var devCode: String = ""
    private var style: AppearanceStyle = AppearanceStyle.DAY

    /**
     * resourceId, subBaseUrl, rptUrl and the three feature flags are part of the start
     * configuration but nothing in this app reads them.
     */
    @Suppress("UNUSED_PARAMETER")
    fun initialize(
        context: Context,
        resourceId: String,
        subBaseUrl: String,
        devCode: String,
        rptUrl: String,
        dataStatisticsEnabled: Boolean,
        webchatEnabled: Boolean,
        hlsEnabled: Boolean,
        onlineResourceChannel: String,
        onlineResourceTheme: String,
        appName: String,
        defaultAppearanceStyle: AppearanceStyle,
    ) {
        this.context = context
        this.devCode = devCode
        this.channel = onlineResourceChannel
        this.theme = onlineResourceTheme
        this.appName = appName
        this.style = defaultAppearanceStyle
    }

    fun setLocaleContext(context: Context) {
        this.context = context
    }

    fun currentTheme(): String = theme

    fun themeName(): String = appName

    fun appearanceStyle(): AppearanceStyle = style

    /** The AppsFlyer dev key; empty leaves attribution off. */
    fun getDevCode(): String = devCode

    /** The backup ("au") build downloads from the backup URL and starts at its own entry. */
    fun isBackupApp(): Boolean = theme == "au"
}
