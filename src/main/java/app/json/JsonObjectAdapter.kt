/*
 * Converts between an org.json JSONObject and Moshi JSON. Reading keeps only a JSON object, and
 * writing copies the object's own text into the output unchanged.
 */
package app.json

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import okio.Buffer
import org.json.JSONObject

/** Lets Retrofit services send an org.json.JSONObject body (BetApi.getTodaySettledBets) as it is. */
object JsonObjectAdapter : JsonAdapter<JSONObject>() {
    /**
     * Any other value, such as an array or a number, reads as null.
     */
    override fun fromJson(reader: JsonReader): JSONObject? =
        (reader.readJsonValue() as? Map<*, *>)?.let { JSONObject(it) }

    override fun toJson(writer: JsonWriter, value: JSONObject?) {
        if (value == null) writer.nullValue() else writer.value(Buffer().writeUtf8(value.toString()))
    }
}
