/*
 * Converts CurrentJackpotData to and from a JSON object with the keys "turnNum" and "jackpot",
 * both optional and both nullable. fromJson reads whichever keys appear and leaves a missing or
 * null one as null. toJson writes both names, emitting null values as JSON null.
 */
package org.sytavik.wbpalmstar.uex11818.base.model.data.response
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class CurrentJackpotDataJsonAdapter(moshi: Moshi) : JsonAdapter<CurrentJackpotData>() {

    private val options: JsonReader.Options = JsonReader.Options.of("turnNum", "jackpot")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "turnNum")

    private val nullableDoubleAdapter: JsonAdapter<Double?> =
            moshi.adapter(Double::class.javaObjectType, emptySet(), "jackpot")

    override fun fromJson(reader: JsonReader): CurrentJackpotData {
        var turnNum: String? = null
        var jackpot: Double? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // No key is required, so {"jackpot":12.5} yields turnNum null and jackpot 12.5, and an
            // empty object yields both null.
            when (reader.selectName(options)) {
                0 -> turnNum = nullableStringAdapter.fromJson(reader)
                1 -> jackpot = nullableDoubleAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipName must come before skipValue so the whole unknown entry is consumed
                    // and the next hasNext check starts at a new name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return CurrentJackpotData(
                turnNum = turnNum,
                jackpot = jackpot,
        )
    }

    override fun toJson(writer: JsonWriter, value_: CurrentJackpotData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("turnNum")
        nullableStringAdapter.toJson(writer, value_.turnNum)
        writer.name("jackpot")
        nullableDoubleAdapter.toJson(writer, value_.jackpot)
        writer.endObject()
    }

    override fun toString(): String {
        // 21 characters for "GeneratedJsonAdapter(", 18 for the class name and 1 for the
        // parenthesis give the capacity of 40.
        return buildString(capacity = 40) {
            append("GeneratedJsonAdapter(").append("CurrentJackpotData").append(')')
        }
    }
}
