/*
 * Converts CurrentIpAvailabilityData to and from a JSON object keyed "t", "code", "success", "msg"
 * and "total", where "t" carries the availability flag. fromJson gathers each key into a local,
 * builds the object from "t" alone, then overwrites the other fields only for keys that were
 * present. toJson writes all five keys back in one fixed order.
 */
package org.sytavik.wbpalmstar.uex11818.base.model.data.response
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CurrentIpAvailabilityDataJsonAdapter(moshi: Moshi) : JsonAdapter<CurrentIpAvailabilityData>() {

    /**
     * The name order fixes the index selectName returns, so 0 is "t" and 4 is "total"; the when
     * branches in fromJson rely on that order.
     */
    private val options: JsonReader.Options =
            JsonReader.Options.of("t", "code", "success", "msg", "total")

    private val booleanAdapter: JsonAdapter<Boolean> =
            moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "isAvailable")

    private val intAdapter: JsonAdapter<Int> =
            moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "code")

    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet(), "message")

    override fun fromJson(reader: JsonReader): CurrentIpAvailabilityData {
        var isAvailable: Boolean? = null
        var code: Int? = null
        var isSuccess: Boolean? = null
        var message: String? = null
        var total: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for any known key fails with the Util.unexpectedNull exception
                // instead of being stored; a key seen twice keeps its later value.
                0 ->
                        isAvailable = booleanAdapter.fromJson(reader)
                                ?: throw Util.unexpectedNull("isAvailable", "t", reader)
                1 -> code =
                        intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code", "code",
                                reader)
                2 ->
                        isSuccess = booleanAdapter.fromJson(reader)
                                ?: throw Util.unexpectedNull("isSuccess", "success", reader)
                3 ->
                        message = stringAdapter.fromJson(reader)
                                ?: throw Util.unexpectedNull("message", "msg", reader)
                4 ->
                        total = intAdapter.fromJson(reader)
                                ?: throw Util.unexpectedNull("total", "total", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Only "t" is required: {"code":200} is read to the end and then fails here with the
        // Util.missingProperty exception.
        val result = CurrentIpAvailabilityData(
                isAvailable ?: throw Util.missingProperty("isAvailable", "t", reader)
        )

        // A missing key leaves its local null, so the field keeps the value it had after
        // construction; for {"t":true,"msg":"ok"} only message changes.
        result.code = code ?: result.code
        result.isSuccess = isSuccess ?: result.isSuccess
        result.message = message ?: result.message
        result.total = total ?: result.total
        return result
    }

    override fun toJson(writer: JsonWriter, value_: CurrentIpAvailabilityData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("t")
        booleanAdapter.toJson(writer, value_.isAvailable)
        writer.name("code")
        intAdapter.toJson(writer, value_.code)
        writer.name("success")
        booleanAdapter.toJson(writer, value_.isSuccess)
        writer.name("msg")
        stringAdapter.toJson(writer, value_.message)
        writer.name("total")
        intAdapter.toJson(writer, value_.total)
        writer.endObject()
    }

    override fun toString(): String {
        // The capacity is the exact length: 21 characters for "GeneratedJsonAdapter(", 25 for the
        // class name and 1 for the closing parenthesis.
        return buildString(capacity = 47) {
            append("GeneratedJsonAdapter(").append("CurrentIpAvailabilityData").append(')')
        }
    }
}
