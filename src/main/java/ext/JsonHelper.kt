package ext

import com.squareup.moshi.Moshi

/** Reads JSON text into a model with the app's Moshi. */
object JsonHelper {

    /** The model in [json], or null when the text is null, blank or not such a model. */
    fun <T> fromJson(json: String?, moshi: Moshi, type: Class<T>): T? {
        if (json.isNullOrBlank()) return null
        return try {
            moshi.adapter(type).lenient().fromJson(json)
        } catch (e: Exception) {
            null
        }
    }
}
