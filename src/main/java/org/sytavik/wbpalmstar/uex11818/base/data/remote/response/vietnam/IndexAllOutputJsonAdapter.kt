/*
 * Converts IndexAllOutput to and from JSON with Moshi, reading the keys t, success, msg and code
 * into the data, success, msg and code properties. fromJson walks the object once and hands each
 * known value to a type adapter built in the constructor, remembering which keys appeared. It then
 * creates IndexAllOutput with its no-argument constructor and overwrites only those properties.
 * toJson writes the same four keys in a fixed order, so output parses back through fromJson.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class IndexAllOutputJsonAdapter(moshi: Moshi) : JsonAdapter<IndexAllOutput>() {

    /**
     * selectName returns the position of the matched name in this list, so the order must match
     * the when branches in fromJson: 0 is t (data), 1 success, 2 msg, 3 code, and -1 is any other
     * name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("t", "success", "msg", "code")
    private val nullableDataAdapter: JsonAdapter<Data?> = moshi.adapter(Data::class.java, emptySet(),
            "data")
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
            moshi.adapter(Boolean::class.javaObjectType, emptySet(), "success")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "msg")
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "code")

    override fun toString(): String = "GeneratedJsonAdapter(${"IndexAllOutput"})"

    override fun fromJson(reader: JsonReader): IndexAllOutput {
        var data: Data? = null
        var success: Boolean? = null
        var msg: String? = null
        var code: Int? = null
        // These flags separate an absent key from one sent as JSON null: {"msg": null} sets msg to
        // null, while {} leaves msg at whatever the constructor gave it.
        var dataSet: Boolean = false
        var successSet: Boolean = false
        var msgSet: Boolean = false
        var codeSet: Boolean = false

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    data = nullableDataAdapter.fromJson(reader)
                    dataSet = true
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
        val result = IndexAllOutput(
        )
        if (dataSet) {
            result.data = data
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

    override fun toJson(writer: JsonWriter, value_: IndexAllOutput?) {
        // Only a non-null instance can be written; a nullable use of this type needs the adapter
        // wrapped with nullSafe(), which writes JSON null itself.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("t")
        // A null property is passed on as null, and whether the t key then appears in the output
        // depends on the writer's serializeNulls setting.
        nullableDataAdapter.toJson(writer, value_.data)
        writer.name("success")
        nullableBooleanAdapter.toJson(writer, value_.success)
        writer.name("msg")
        nullableStringAdapter.toJson(writer, value_.msg)
        writer.name("code")
        nullableIntAdapter.toJson(writer, value_.code)
        writer.endObject()
    }
}
