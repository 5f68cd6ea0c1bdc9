/*
 * Returns a Context whose resources use a chosen LocaleType, and as a side effect also makes that
 * locale the JVM default.
 */
package app.common

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import org.sytavik.wbpalmstar.uex11818.base.data.enum_.LocaleType
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import java.util.Locale

fun Context.wrapLocale(type: LocaleType): Context {
    var context = this
    AppConfigManager.initLang(this)

    val resources: Resources? = context.resources
    val configuration: Configuration? = resources?.configuration
    // With no resources or configuration the receiver itself is returned, but initLang has already
    // run.
    if (configuration != null) {
        // The language comes from type.langCode and the country from the constant's name, e.g.
        // LocaleType.TH gives country "TH".
        val locale = Locale(type.langCode, type.name)
        Locale.setDefault(locale)
        configuration.setLocale(locale)
        context = context.createConfigurationContext(configuration)
    }

    return context
}

/** The same under the name the splash calls it by. */
object LocaleUtil {
    fun wrapLocale(context: Context, type: LocaleType): Context = context.wrapLocale(type)
}
