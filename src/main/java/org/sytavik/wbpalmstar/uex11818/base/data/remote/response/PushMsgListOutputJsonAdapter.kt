/*
 * Converts between JSON objects and PushMsgListOutput, whose five properties rows, total, success,
 * msg and code are all nullable and are assigned after construction. fromJson creates the object
 * with its no-argument constructor. It then sets only the properties whose keys appeared, using a
 * separate flag for each key instead of a bit mask. toJson writes all five keys in a fixed order.
 * Unlike PromotionOutputJsonAdapter, this adapter never rejects a value for being null.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.remote.response
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class PushMsgListOutputJsonAdapter(moshi: Moshi) : JsonAdapter<PushMsgListOutput>() {
    /**
     * Indices 0 to 4 follow this order, so "code" is index 4 and "msg" is index 3.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("rows", "total", "success", "msg",
        "code")

    private val nullableListOfDataAdapter: JsonAdapter<List<PushMsgListOutput.Data>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, PushMsgListOutput.Data::class.java),
            emptySet(), "rows")

    /**
     * This boxed Int adapter is shared by "total" and "code", and it returns null for a JSON null.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "total")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "success")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "msg")

    override fun fromJson(reader: JsonReader): PushMsgListOutput {
        var rows: List<PushMsgListOutput.Data>? = null
        var total: Int? = null
        var success: Boolean? = null
        var msg: String? = null
        var code: Int? = null
        // Each flag records only that its key was present, whether or not the value was null.
        var rowsSet = false
        var totalSet = false
        var successSet = false
        var msgSet = false
        var codeSet = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // rowsSet separates "rows": null, which sets rows to null, from a missing key,
                    // which keeps the default.
                    rows = nullableListOfDataAdapter.fromJson(reader)
                    rowsSet = true
                }
                1 -> {
                    total = nullableIntAdapter.fromJson(reader)
                    totalSet = true
                }
                2 -> {
                    success = nullableBooleanAdapter.fromJson(reader)
                    successSet = true
                }
                3 -> {
                    msg = nullableStringAdapter.fromJson(reader)
                    msgSet = true
                }
                4 -> {
                    code = nullableIntAdapter.fromJson(reader)
                    codeSet = true
                }
            }
        }
        reader.endObject()
        // The assignments happen only after the whole object has been read, so a key repeated in
        // the JSON contributes only its last value.
        val result = PushMsgListOutput()
        // For example, {"total":3,"msg":null} sets total to 3 and msg to null, and leaves rows,
        // success and code at their initial values.
        if (rowsSet) {
            result.rows = rows
        }
        if (totalSet) {
            result.total = total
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

    override fun toJson(writer: JsonWriter, value_: PushMsgListOutput?) {
        // Callers that need to write a null PushMsgListOutput must wrap this adapter with
        // nullSafe.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("rows")
        // All five keys are written even when a property is null. Whether a null entry appears in
        // the output depends on the writer's serializeNulls setting.
        nullableListOfDataAdapter.toJson(writer, value_.rows)
        writer.name("total")
        nullableIntAdapter.toJson(writer, value_.total)
        writer.name("success")
        nullableBooleanAdapter.toJson(writer, value_.success)
        writer.name("msg")
        nullableStringAdapter.toJson(writer, value_.msg)
        writer.name("code")
        nullableIntAdapter.toJson(writer, value_.code)
        writer.endObject()
    }

    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("PushMsgListOutput").append(')') }
}
