package util

import com.squareup.moshi.Moshi

/**
 * Reads JSON text (a server's error body, a saved config) into a model with the app's Moshi.
 * Blank or malformed text gives null, so callers fall back to their defaults.
 */
object JsonParser {
    fun <T> fromJson(json: String?, moshi: Moshi, type: Class<T>): T? {
        if (json.isNullOrBlank()) return null
        return try {
            moshi.adapter(type).fromJson(json)
        } catch (e: Exception) {
            null
        }
    }
}
