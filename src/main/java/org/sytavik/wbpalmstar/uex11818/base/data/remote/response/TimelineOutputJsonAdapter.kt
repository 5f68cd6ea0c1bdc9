/*
 * Converts TimelineOutput to and from a JSON object with the keys t, success, msg and code. The
 * value under "t" is handed to a nested adapter for TimelineOutput.Data that Moshi resolves at
 * construction, so the shape of that object is decided there. Reading collects values and presence
 * flags in one pass and applies them to a fresh instance afterward; writing emits the four keys in
 * order.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.remote.response
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class TimelineOutputJsonAdapter(
        moshi: Moshi
) : JsonAdapter<TimelineOutput>() {
    /**
     * The JSON key is "t", not "data". Index 0 feeds the data property on read, and toJson writes
     * it back under "t", so input that uses "data" as the key has it skipped as unknown.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("t", "success", "msg", "code")

    /**
     * Resolved from Moshi when this adapter is created; the name argument here is the property
     * name rather than the key on the wire.
     */
    private val nullableDataAdapter: JsonAdapter<TimelineOutput.Data?> = moshi.adapter<TimelineOutput.Data?>(TimelineOutput.Data::class.java,
        emptySet(), "data")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter<Boolean?>(Boolean::class.javaObjectType,
        emptySet(), "success")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
        emptySet(), "msg")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(Int::class.javaObjectType,
        emptySet(), "code")

    override fun toString(): String {
        return "GeneratedJsonAdapter(${"TimelineOutput"})"
    }

    override fun fromJson(reader: JsonReader): TimelineOutput {
        var data = null as TimelineOutput.Data?
        var success = null as Boolean?
        var msg = null as String?
        var code = null as Int?
        var dataSet = false
        // Presence flags: an absent "t" leaves data at its constructor default, while "t": null
        // sets it to null.
        var successSet = false
        var msgSet = false
        var codeSet = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // Delegates the whole nested value, so the reader ends up after it and the
                    // loop continues with the next key of this object.
                    data = this.nullableDataAdapter.fromJson(reader)
                    dataSet = true
                }
                1 -> {
                    success = this.nullableBooleanAdapter.fromJson(reader)
                    successSet = true
                }
                2 -> {
                    msg = this.nullableStringAdapter.fromJson(reader)
                    msgSet = true
                }
                3 -> {
                    code = this.nullableIntAdapter.fromJson(reader)
                    codeSet = true
                }
            }
        }
        reader.endObject()
        return TimelineOutput().apply {
            if (dataSet) {
                this.data = data
            }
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

    override fun toJson(writer: JsonWriter, value_: TimelineOutput?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Written under the same short key that fromJson reads, so output from this adapter reads
        // back through it.
        writer.name("t")
        this.nullableDataAdapter.toJson(writer, value_.data)
        writer.name("success")
        this.nullableBooleanAdapter.toJson(writer, value_.success)
        writer.name("msg")
        this.nullableStringAdapter.toJson(writer, value_.msg)
        writer.name("code")
        this.nullableIntAdapter.toJson(writer, value_.code)
        writer.endObject()
    }
}
