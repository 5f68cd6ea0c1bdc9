/*
 * Converts between JSON objects and FundingOutput instances through Moshi, reading and writing the
 * keys rows, success, msg and code. The constructor obtains one delegate adapter per value type
 * from the given Moshi instance, so the rows elements are parsed by whatever adapter Moshi
 * supplies for FundingOutput.Data. fromJson collects values into locals while scanning the object,
 * then builds a FundingOutput with its no-argument constructor and copies over only the keys that
 * appeared. Keys missing from the JSON therefore keep the values that FundingOutput sets for
 * itself.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.remote.response
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class FundingOutputJsonAdapter(moshi: Moshi) : JsonAdapter<FundingOutput>() {
    /**
     * The order of these names fixes the indices selectName returns in fromJson: 0 rows, 1
     * success, 2 msg, 3 code. Reordering them means changing the when branches to match.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("rows", "success", "msg", "code")

    private val arrayListOfNullableDataAdapter: JsonAdapter<ArrayList<FundingOutput.Data?>> =
        moshi.adapter(Types.newParameterizedType(ArrayList::class.java, FundingOutput.Data::class.java),
            emptySet(), "rows")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
        emptySet(), "success")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
        "msg")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
        "code")

    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("FundingOutput").append(')')
    }

    override fun fromJson(reader: JsonReader): FundingOutput {
        var rows: ArrayList<FundingOutput.Data?>? = null
        var success: Boolean? = null
        var msg: String? = null
        var code: Int? = null
        // These flags tell "key absent" apart from "key present with JSON null", so an explicit
        // null still overwrites FundingOutput's initial value. rows has no flag because a null
        // rows throws instead.
        var success_set = false
        var msg_set = false
        var code_set = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unrecognised keys are dropped together with their value, whatever its shape,
                    // so extra fields from the server do not stop parsing.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A literal null for rows is rejected with a JsonDataException that names the
                    // field and the reader's path, rather than being stored.
                    rows = arrayListOfNullableDataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rows",
                        "rows", reader)
                }
                1 -> {
                    success = nullableBooleanAdapter.fromJson(reader)
                    success_set = true
                }
                2 -> {
                    msg = nullableStringAdapter.fromJson(reader)
                    msg_set = true
                }
                3 -> {
                    code = nullableIntAdapter.fromJson(reader)
                    code_set = true
                }
            }
        }
        reader.endObject()
        return FundingOutput().also {
            // If rows never appeared it is still null here, and the elvis keeps the list
            // FundingOutput created itself.
            it.rows = rows ?: it.rows
            if(success_set) it.success = success
            if(msg_set) it.msg = msg
            if(code_set) it.code = code
        }
    }

    override fun toJson(writer: JsonWriter, value_: FundingOutput?) {
        // A FundingOutput reference that may be null must be written through this adapter's
        // nullSafe() wrapper.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // All four names are written on every call. A null value goes to the nullable adapter, and
        // the writer's serializeNulls setting decides whether the key is emitted at all.
        writer.name("rows")
        arrayListOfNullableDataAdapter.toJson(writer, value_.rows)
        writer.name("success")
        nullableBooleanAdapter.toJson(writer, value_.success)
        writer.name("msg")
        nullableStringAdapter.toJson(writer, value_.msg)
        writer.name("code")
        nullableIntAdapter.toJson(writer, value_.code)
        writer.endObject()
    }
}
