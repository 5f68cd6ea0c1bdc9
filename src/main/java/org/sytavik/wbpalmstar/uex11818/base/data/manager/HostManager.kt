package org.sytavik.wbpalmstar.uex11818.base.data.manager

import android.content.Context
import app.appearance.ThemeManager
import com.fuzh.vnsx3.vnsxv3.R

/**
 * Where the app finds its backend: the address saved in the "host" preferences under "host_url",
 * or else the one the build ships in R.string.host_url.
 */
object HostManager {
    private const val PREFS = "host"
    private const val KEY_HOST_URL = "host_url"

    fun loadHostUrl(): String {
        val context = ThemeManager.context
        val saved = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_HOST_URL, null)
        return (if (saved.isNullOrBlank()) context.getString(R.string.host_url) else saved).trimEnd('/')
    }
}
