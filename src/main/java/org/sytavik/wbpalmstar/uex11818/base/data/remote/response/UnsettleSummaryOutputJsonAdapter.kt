/*
 * Reads and writes UnsettleSummaryOutput as a JSON object with the keys rows, total, success, msg
 * and code, using Moshi. fromJson walks the object once and sends each matched key to its
 * sub-adapter. It records which keys appeared, then builds a default UnsettleSummaryOutput and
 * copies over only those values. toJson writes the same five keys in a fixed order. The
 * sub-adapters are looked up from the Moshi instance once, at construction, and reused on every
 * call.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.remote.response
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class UnsettleSummaryOutputJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<UnsettleSummaryOutput>() {
    /**
     * The position of each name here is its branch number in fromJson's when, so reordering or
     * inserting a name must be matched there.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("rows", "total", "success",
        "msg", "code")

    /**
     * Decodes rows as a JSON array whose elements go through whatever adapter Moshi resolves for
     * UnsettleSummaryOutput.Data.
     */
    private val rowsAdapter: JsonAdapter<MutableList<UnsettleSummaryOutput.Data>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java,
            UnsettleSummaryOutput.Data::class.java), emptySet(), "rows")

    // Shared by the "total" and "code" fields.
    private val totalAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "total")

    private val successAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
        emptySet(), "success")

    private val msgAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
        "msg")

    override fun fromJson(reader: JsonReader): UnsettleSummaryOutput {
        reader.beginObject()

        var rows: MutableList<UnsettleSummaryOutput.Data>? = null
        var total: Int? = null
        var success: Boolean? = null
        var msg: String? = null
        var code: Int? = null

        // Each _set flag records that the key was present. A key missing from the JSON leaves the
        // field at the value the no-arg constructor gave it, while a key that is present
        // overwrites the field with whatever its adapter returned, null included.
        var rows_set: Int = 0
        var total_set: Int = 0
        var success_set: Int = 0
        var msg_set: Int = 0
        var code_set: Int = 0

        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> {rows = this.rowsAdapter.fromJson(reader) ; rows_set=1}
                1 -> {total = this.totalAdapter.fromJson(reader) ; total_set=1}
                2 -> {success = this.successAdapter.fromJson(reader);success_set=1}
                3 -> {msg = this.msgAdapter.fromJson(reader) ; msg_set=1}
                4 -> {code = this.totalAdapter.fromJson(reader) ; code_set=1}
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // selectName does not consume a name it fails to match, so skipName must run
                    // before skipValue drops the value, including any nested object or array.
                    reader.skipValue()
                }
            }
        }

        reader.endObject()
        val result = UnsettleSummaryOutput()
        if (rows_set!=0) {
            result.rows = rows
        }

        if(total_set!=0) {
            result.total = total
        }

        if(success_set!=0) {
            result.success = success
        }

        if(msg_set!=0) {
            result.msg = msg
        }

        if(code_set!=0) {
            result.code = code
        }

        return result
    }

    override fun toJson(writer: JsonWriter, value_: UnsettleSummaryOutput?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("rows")
        this.rowsAdapter.toJson(writer, value_.rows)
        writer.name("total")
        this.totalAdapter.toJson(writer, value_.total)
        writer.name("success")
        this.successAdapter.toJson(writer, value_.success)
        writer.name("msg")
        this.msgAdapter.toJson(writer, value_.msg)
        writer.name("code")
        this.totalAdapter.toJson(writer, value_.code)
        writer.endObject()
    }

    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("UnsettleSummaryOutput").append(')')
    }
}
