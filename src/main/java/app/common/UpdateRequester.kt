package app.common

import android.content.Context

/**
 * Records the game-bundle (Cocos) version a host offers, so that the bundle is fetched again when the
 * version changes. The bundle engine itself is not part of this build: the request only keeps the host
 * and version that the game pages load their bundle from.
 */
class UpdateRequester private constructor(private val context: Context) {

    private var host: String? = null
    private var version: String? = null

    fun withHost(host: String, version: String): UpdateRequester = apply {
        this.host = host
        this.version = version
    }

    fun withVersion(version: String): UpdateRequester = apply { this.version = version }

    /** Stores the host and version; returns true when the version differs from the one stored before. */
    fun execute(): Boolean {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val changed = prefs.getString(KEY_VERSION, null) != version
        prefs.edit().putString(KEY_HOST, host).putString(KEY_VERSION, version).apply()
        return changed
    }

    companion object {
        private const val PREFS = "cocos_update"
        private const val KEY_HOST = "host"
        private const val KEY_VERSION = "version"

        fun create(context: Context): UpdateRequester = UpdateRequester(context.applicationContext ?: context)
    }
}
