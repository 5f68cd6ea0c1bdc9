package org.sytavik.wbpalmstar.uex11818.base.ui.normal

import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.CheckAppUpdateForAndroidOnlyOutput

/**
 * Compares the server's newest build ("versionCode_versionName") with the installed one.
 */
object AppUpdateChecker {

    /**
     * An update is required when the server's version code is higher; a server version without a
     * readable code compares the version names part by part.
     */
    fun isUpdateRequired(update: CheckAppUpdateForAndroidOnlyOutput, versionCode: Int, versionName: String): Boolean {
        val version = update.version?.trim().orEmpty()
        if (version.isEmpty()) return false
        val code = version.substringBefore('_').toLongOrNull()
        if (code != null) return code > versionCode
        return compareNames(version.substringAfter('_'), versionName) > 0
    }

    /** The update that AppConfigManager holds must be installed before the app can be used. */
    fun isForceUpdate(): Boolean = AppConfigManager.getAppUpdate()?.forceUpdate == 1

    private fun compareNames(a: String, b: String): Int {
        val x = a.split('.').map { it.filter(Char::isDigit).toIntOrNull() ?: 0 }
        val y = b.split('.').map { it.filter(Char::isDigit).toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(x.size, y.size)) {
            val c = x.getOrElse(i) { 0 }.compareTo(y.getOrElse(i) { 0 })
            if (c != 0) return c
        }
        return 0
    }
}
