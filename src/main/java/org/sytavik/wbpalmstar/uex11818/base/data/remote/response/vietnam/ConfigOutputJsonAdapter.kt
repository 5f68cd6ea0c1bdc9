/*
 * Moshi adapter that reads and writes ConfigOutput as a JSON object with the keys t, success, msg
 * and code, each handled by a nullable adapter for its type. fromJson records which keys appeared
 * and assigns only those onto a fresh ConfigOutput, while toJson emits all four names in a fixed
 * order.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ConfigOutputJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ConfigOutput>() {
    /**
     * Each name's position here is the branch number selectName returns below; any other name
     * yields -1.
     */
    private val options = JsonReader.Options.of("t", "success", "msg", "code")

    private val nullableDataAdapter =
        moshi.adapter<ConfigOutput.Data?>(ConfigOutput.Data::class.java, emptySet(), "t")

    private val nullableBooleanAdapter =
        moshi.adapter<Boolean?>(Boolean::class.javaObjectType, emptySet(), "success")

    private val nullableStringAdapter = moshi.adapter<String?>(String::class.java, emptySet(), "msg")

    private val nullableIntAdapter = moshi.adapter<Int?>(Int::class.javaObjectType, emptySet(), "code")

    override fun fromJson(reader: JsonReader): ConfigOutput {
        var t: ConfigOutput.Data? = null
        var success: Boolean? = null
        var msg: String? = null
        var code: Int? = null

        // These flags tell an absent key apart from one present with JSON null, since both leave
        // the value itself null.
        var tSet = false
        var successSet = false
        var msgSet = false
        var codeSet = false

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    t = nullableDataAdapter.fromJson(reader)
                    tSet = true
                }
                1 -> {
                    success = nullableBooleanAdapter.fromJson(reader)
                    successSet = true
                }
                2 -> {
                    msg = nullableStringAdapter.fromJson(reader)
                    msgSet = true
                }
                3 -> {
                    code = nullableIntAdapter.fromJson(reader)
                    codeSet = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // ConfigOutput is built with its no-argument constructor, so a missing key keeps that
        // constructor's value while an explicit null overwrites it; for {"success":true}, only
        // success is assigned.
        val result = ConfigOutput()
        if (tSet) {
            result.t = t
        }
        if (successSet) {
            result.success = success
        }
        if (msgSet) {
            result.msg = msg
        }
        if (codeSet) {
            result.code = code
        }
        return result
    }

    override fun toJson(writer: JsonWriter, value_: ConfigOutput?) {
        // A null value throws rather than writing JSON null; wrapping this adapter with nullSafe
        // handles that case.
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("t")
        nullableDataAdapter.toJson(writer, value_.t)
        writer.name("success")
        nullableBooleanAdapter.toJson(writer, value_.success)
        writer.name("msg")
        nullableStringAdapter.toJson(writer, value_.msg)
        writer.name("code")
        nullableIntAdapter.toJson(writer, value_.code)
        writer.endObject()
    }

    /**
     * Capacity 34 is the exact length of the text: 21 for the prefix, 12 for ConfigOutput, 1 for
     * the parenthesis.
     */
    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("ConfigOutput").append(')')
    }
}
