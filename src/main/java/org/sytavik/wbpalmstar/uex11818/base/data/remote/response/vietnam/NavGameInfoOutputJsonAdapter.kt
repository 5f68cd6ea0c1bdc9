/*
 * Converts NavGameInfoOutput to and from JSON, mapping the key t to the nested
 * NavGameInfoOutput.Data and the keys success, msg and code to properties of the same names.
 * fromJson parses each known key with a nullable adapter and notes which keys appeared. It then
 * assigns only those onto an instance from the no-argument constructor. toJson writes all four
 * keys back under the same names.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class NavGameInfoOutputJsonAdapter(moshi: Moshi) : JsonAdapter<NavGameInfoOutput>() {

    /**
     * selectName returns the position in this list, and the branches 0 to 3 in fromJson rely on
     * that order; a name not listed gives -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("t", "success", "msg", "code")
    /**
     * The nested Data type is parsed by whatever adapter Moshi resolves for it, so its own fields
     * follow that adapter's rules.
     */
    private val nullableDataAdapter: JsonAdapter<NavGameInfoOutput.Data?> =
            moshi.adapter(NavGameInfoOutput.Data::class.java, emptySet(), "data")
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
            moshi.adapter(Boolean::class.javaObjectType, emptySet(), "success")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "msg")
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "code")

    override fun toString(): String = "GeneratedJsonAdapter(${"NavGameInfoOutput"})"

    override fun fromJson(reader: JsonReader): NavGameInfoOutput {
        var data: NavGameInfoOutput.Data? = null
        var success: Boolean? = null
        var msg: String? = null
        var code: Int? = null
        // Example: {"t": null, "code": 5} sets dataSet and codeSet, so data becomes null and code
        // 5, while success and msg keep their constructor values.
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
                    // Drops a key outside the options list together with its whole value, so the
                    // reader stays positioned at the next name.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val result = NavGameInfoOutput(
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

    override fun toJson(writer: JsonWriter, value_: NavGameInfoOutput?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // The data property goes out under the key t, matching what fromJson reads.
        writer.name("t")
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
