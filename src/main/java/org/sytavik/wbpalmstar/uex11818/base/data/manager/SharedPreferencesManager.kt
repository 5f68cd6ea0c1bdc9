/*
 * Keeps the app's general settings in one private preferences file named by NAME. Typed getters
 * return their default when the key is absent. put picks the editor call by the value's runtime
 * type and removes the key on null. Every write is applied without waiting for the disk.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.manager

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's general key-value settings: strings, flags and numbers under one preferences file.
 */
class SharedPreferencesManager(context: Context) {

    val preferences: SharedPreferences =
        (context.applicationContext ?: context).getSharedPreferences(NAME, Context.MODE_PRIVATE)

    /** The string saved under key, or null. */
    fun get(key: String): String? = preferences.getString(key, null)

    fun get(key: String, default: Boolean): Boolean = preferences.getBoolean(key, default)

    fun get(key: String, default: Int): Int = preferences.getInt(key, default)

    fun get(key: String, default: Long): Long = preferences.getLong(key, default)

    /**
     * Reading through getString lets a key that is absent, or holds null, fall back to default.
     */
    fun get(key: String, default: String): String = preferences.getString(key, null) ?: default

    /**
     * A type without its own branch, such as a Double, is stored as its text: put("rate", 1.5)
     * saves "1.5", which only the string getters can read back.
     */
    fun put(key: String, value: Any?) {
        val editor = preferences.edit()
        when (value) {
            null -> editor.remove(key)
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    fun remove(key: String) {
        preferences.edit().remove(key).apply()
    }

    companion object {
        const val NAME = "app_settings"
    }
}
