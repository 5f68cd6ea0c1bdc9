/*
 * Maps a JSON object with the keys success, msg and code to ThirdTransferOutput and back through
 * Moshi. fromJson reads the keys into locals with presence flags, then assigns only the ones it
 * saw onto an instance built with the no-arg constructor. toJson writes the three keys in the same
 * order.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.remote.response
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ThirdTransferOutputJsonAdapter(
        moshi: Moshi
) : JsonAdapter<ThirdTransferOutput>() {
    /**
     * Indices 0, 1 and 2 here are the branch numbers in fromJson; unknown keys come back as -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("success", "msg", "code")

    /**
     * Nullable Boolean, so "success": null decodes to null rather than failing.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter<Boolean?>(Boolean::class.javaObjectType,
        emptySet(), "success")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
        emptySet(), "msg")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(Int::class.javaObjectType,
        emptySet(), "code")

    override fun toString(): String {
        return "GeneratedJsonAdapter(${"ThirdTransferOutput"})"
    }

    override fun fromJson(reader: JsonReader): ThirdTransferOutput {
        var success = null as Boolean?
        var msg = null as String?
        var code = null as Int?
        var successSet = false
        // The flags tell a missing key (the property keeps its constructor default) from a key
        // given as null (the property is set to null).
        var msgSet = false
        var codeSet = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Skipping both name and value lets extra fields pass without breaking the
                    // parse.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    success = this.nullableBooleanAdapter.fromJson(reader)
                    successSet = true
                }
                1 -> {
                    msg = this.nullableStringAdapter.fromJson(reader)
                    msgSet = true
                }
                2 -> {
                    code = this.nullableIntAdapter.fromJson(reader)
                    codeSet = true
                }
            }
        }
        reader.endObject()
        return ThirdTransferOutput().apply {
            if (successSet) {
                this.success = success
            }
            if (msgSet) {
                this.msg = msg
            }
            if (codeSet) {
                this.code = code
            }
        }
    }

    /**
     * Null input throws; wrap the adapter with nullSafe() to emit JSON null instead.
     */
    override fun toJson(writer: JsonWriter, value_: ThirdTransferOutput?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("success")
        this.nullableBooleanAdapter.toJson(writer, value_.success)
        writer.name("msg")
        this.nullableStringAdapter.toJson(writer, value_.msg)
        writer.name("code")
        this.nullableIntAdapter.toJson(writer, value_.code)
        writer.endObject()
    }
}
