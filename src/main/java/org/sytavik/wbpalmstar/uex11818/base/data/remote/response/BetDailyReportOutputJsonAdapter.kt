/*
 * Converts JSON objects to and from BetDailyReportOutput for Moshi. The constructor asks Moshi for
 * one adapter per value type, and the Int adapter serves both total and code. fromJson fills
 * locals plus a presence flag per key, then builds the object, so keys missing from the input keep
 * whatever BetDailyReportOutput() sets. toJson always emits all five names in a fixed order.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.remote.response
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class BetDailyReportOutputJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<BetDailyReportOutput>() {
    /**
     * selectName returns 0 for rows through 4 for code, and the when branches in fromJson depend
     * on this exact order, so adding or reordering a key means changing both.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "rows",
            "total",
            "success",
            "msg",
            "code",
        )

    /**
     * Built from a parameterized MutableList<Data> type so Moshi can find an adapter for the
     * element type as well as the list.
     */
    private val nullableMutableListOfDataAdapter: JsonAdapter<MutableList<BetDailyReportOutput.Data>?> =
        moshi.adapter(
            Types.newParameterizedType(
                MutableList::class.java,
                BetDailyReportOutput.Data::class.java,
            ),
            emptySet(),
            "rows",
        )

    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(
            Int::class.javaObjectType,
            emptySet(),
            "total",
        )

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(
            Boolean::class.javaObjectType,
            emptySet(),
            "success",
        )

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "msg",
        )

    override fun fromJson(reader: JsonReader): BetDailyReportOutput {
        var rows: MutableList<BetDailyReportOutput.Data>? = null
        // Each flag turns true when its key is read, even with an explicit null, so the apply
        // block can tell a JSON null from an absent key.
        var declaredNameCollisionrows = false
        var total: Int? = null
        var declaredNameCollisiontotal = false
        var success: Boolean? = null
        var declaredNameCollisionsuccess = false
        var msg: String? = null
        var declaredNameCollisionmsg = false
        var code: Int? = null
        var declaredNameCollisioncode = false
        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key just overwrites the local, so for {"total":3,"total":5} the result's
            // total is 5.
            when (reader.selectName(options)) {
                0 -> {
                    rows = nullableMutableListOfDataAdapter.fromJson(reader)
                    declaredNameCollisionrows = true
                }
                1 -> {
                    total = nullableIntAdapter.fromJson(reader)
                    declaredNameCollisiontotal = true
                }
                2 -> {
                    success = nullableBooleanAdapter.fromJson(reader)
                    declaredNameCollisionsuccess = true
                }
                3 -> {
                    msg = nullableStringAdapter.fromJson(reader)
                    declaredNameCollisionmsg = true
                }
                4 -> {
                    code = nullableIntAdapter.fromJson(reader)
                    declaredNameCollisioncode = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipName has to come first because selectName leaves an unmatched name
                    // unconsumed.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Only keys that appeared are assigned: for {"msg":null}, msg becomes null and the other
        // four keep the constructor's values.
        return BetDailyReportOutput().apply {
            if (declaredNameCollisionrows) {
                this.rows = rows
            }
            if (declaredNameCollisiontotal) {
                this.total = total
            }
            if (declaredNameCollisionsuccess) {
                this.success = success
            }
            if (declaredNameCollisionmsg) {
                this.msg = msg
            }
            if (declaredNameCollisioncode) {
                this.code = code
            }
        }
    }

    /**
     * A null argument throws instead of writing JSON null, so callers that need null output wrap
     * this adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: BetDailyReportOutput?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Each property is written even when null, and is passed unchanged to its nullable
        // adapter.
        writer.beginObject()
        writer.name("rows")
        nullableMutableListOfDataAdapter.toJson(writer, value_.rows)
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

    override fun toString(): String = "GeneratedJsonAdapter(BetDailyReportOutput)"
}
